/*
 * Joins clips into one byte array that keeps the leading six bytes of the first clip only.
 * Example: clips of 100 and 50 bytes give 6 + 94 + 44 = 144 bytes, with the second clip
 * contributing its bytes 6 to 49.
 */
package com.fenvovel.audio;

import com.fenvovel.framework.audio.AudioBuffer;
import com.fenvovel.framework.audio.AudioCache;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.ByteMap;

public final class ConcatAudioSource extends BaseAudioSource {
  public ConcatAudioSource(final BitOps bitOps, final ByteMap dataSource, final AudioCache audioSource) {
    super(bitOps, null, audioSource);
  }

  @Override
  public final byte[] getAudioData(final AudioBuffer[] buffers) {
    int bufferSize = 0;
    for (int i = 0; i < buffers.length; i++) {
      // A clip whose load throws is skipped quietly. A total of zero or less returns null.
      try {
        buffers[i].setData(loadAudio(buffers[i]));
        if (buffers[i].getData() != null) {
          bufferSize += (buffers[i].getData().length - 6);
        }
      }
      catch (Throwable t) {}
    }
    byte[] result;
    if (bufferSize <= 0) {
      result = null;
    }
    else {
      result = new byte[6 + bufferSize];
    }
    if (result != null) {
      int offset = 0;
      for (int i = 0; i < buffers.length; i++) {
        if (buffers[i].getData() != null) {
          // Offset zero marks the first clip copied, so a null first clip lets the next one supply
          // the six leading bytes.
          if (offset == 0) {
            System.arraycopy(buffers[i].getData(), 0, result, offset, buffers[i].getData().length);
            offset += buffers[i].getData().length;
          }
          else {
            System.arraycopy(buffers[i].getData(), 6, result, offset, buffers[i].getData().length - 6);
            offset += (buffers[i].getData().length - 6);
          }
        }
      }
    }
    return result;
  }
}
