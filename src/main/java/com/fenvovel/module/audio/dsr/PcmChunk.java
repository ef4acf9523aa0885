/*
 * A view into a recording buffer: the offset and length of one queued audio span.
 */
package com.fenvovel.module.audio.dsr;

final class PcmChunk {
    byte[] data;
    int offset;
    int length;

    PcmChunk(DsrRecordingStream outer, byte[] buf, int off, int len) {
        this.data = buf;
        this.offset = off;
        this.length = len;
    }
}
