/*
 * Stand-in for the native library SpeexEncoderJNI that com.fenvovel.audio.codec.NativeSpeexEncoder loads:
 * a small JNI shim over Debian's libspeex. Each encoder keeps the bytes of the frames encoded since the
 * last getEncodedAudio call, which hands them out and clears them.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex.h>

typedef struct {
    void *state;
    SpeexBits bits;
    int frameSize;
    char *out;
    int outLen, outCap;
} Encoder;

#define ENC(p) ((Encoder *) (intptr_t) (p))

JNIEXPORT jlong JNICALL Java_com_fenvovel_audio_codec_NativeSpeexEncoder_createEncoder(JNIEnv *env, jclass cls, jint modeId) {
    const SpeexMode *mode = speex_lib_get_mode(modeId);
    Encoder *e;
    if (mode == NULL || (e = calloc(1, sizeof(Encoder))) == NULL) return 0;
    e->state = speex_encoder_init(mode);
    speex_encoder_ctl(e->state, SPEEX_GET_FRAME_SIZE, &e->frameSize);
    speex_bits_init(&e->bits);
    return (jlong) (intptr_t) e;
}

JNIEXPORT void JNICALL Java_com_fenvovel_audio_codec_NativeSpeexEncoder_destroyEncoder(JNIEnv *env, jclass cls, jlong id) {
    Encoder *e = ENC(id);
    if (e == NULL) return;
    speex_encoder_destroy(e->state);
    speex_bits_destroy(&e->bits);
    free(e->out);
    free(e);
}

JNIEXPORT jbyteArray JNICALL Java_com_fenvovel_audio_codec_NativeSpeexEncoder_getEncodedAudio(JNIEnv *env, jclass cls, jlong id) {
    Encoder *e = ENC(id);
    jbyteArray a = (*env)->NewByteArray(env, e->outLen);
    (*env)->SetByteArrayRegion(env, a, 0, e->outLen, (const jbyte *) e->out);
    e->outLen = 0;
    return a;
}

static void setInt(jlong id, int request, jint value) {
    int v = value;
    speex_encoder_ctl(ENC(id)->state, request, &v);
}

JNIEXPORT void JNICALL Java_com_fenvovel_audio_codec_NativeSpeexEncoder_setQuality(JNIEnv *env, jclass cls, jlong id, jint q) {
    setInt(id, SPEEX_SET_QUALITY, q);
}

JNIEXPORT void JNICALL Java_com_fenvovel_audio_codec_NativeSpeexEncoder_setSamplingrate(JNIEnv *env, jclass cls, jlong id, jint rate) {
    setInt(id, SPEEX_SET_SAMPLING_RATE, rate);
}

JNIEXPORT void JNICALL Java_com_fenvovel_audio_codec_NativeSpeexEncoder_setComplexity(JNIEnv *env, jclass cls, jlong id, jint c) {
    setInt(id, SPEEX_SET_COMPLEXITY, c);
}

JNIEXPORT void JNICALL Java_com_fenvovel_audio_codec_NativeSpeexEncoder_setVbr(JNIEnv *env, jclass cls, jlong id, jboolean on) {
    setInt(id, SPEEX_SET_VBR, on ? 1 : 0);
}

JNIEXPORT void JNICALL Java_com_fenvovel_audio_codec_NativeSpeexEncoder_setHighpass(JNIEnv *env, jclass cls, jlong id, jint hz) {
    setInt(id, SPEEX_SET_HIGHPASS, hz != 0);
}

/* Encodes len bytes of 16-bit little-endian PCM, one frame (160 samples in narrowband); returns the bytes added. */
JNIEXPORT jlong JNICALL Java_com_fenvovel_audio_codec_NativeSpeexEncoder_encodeFrame(JNIEnv *env, jclass cls, jlong id, jbyteArray data, jint offset, jint len) {
    Encoder *e = ENC(id);
    spx_int16_t pcm[640];
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    int n = e->frameSize, i, nbytes;
    memset(pcm, 0, sizeof pcm);
    for (i = 0; i < n && 2 * i + 1 < len; i++)
        pcm[i] = (spx_int16_t) ((b[offset + 2 * i] & 0xff) | (b[offset + 2 * i + 1] << 8));
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    speex_bits_reset(&e->bits);
    speex_encode_int(e->state, pcm, &e->bits);
    nbytes = speex_bits_nbytes(&e->bits);
    if (e->outLen + nbytes > e->outCap) {
        e->outCap = (e->outLen + nbytes) * 2;
        e->out = realloc(e->out, e->outCap);
    }
    speex_bits_write(&e->bits, e->out + e->outLen, nbytes);
    e->outLen += nbytes;
    return nbytes;
}
