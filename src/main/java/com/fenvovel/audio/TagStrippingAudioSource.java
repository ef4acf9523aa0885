/*
 * Joins clips into one array after removing ID3 tags. The first clip keeps its ID3v2 header but
 * loses any ID3v1 trailer, and later clips lose both. The same helpers size each clip in both
 * passes, so the copy offsets match the allocated total.
 */
package com.fenvovel.audio;

import com.fenvovel.framework.audio.AudioBuffer;
import com.fenvovel.framework.audio.AudioCache;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.ByteMap;

public final class TagStrippingAudioSource extends BaseAudioSource {
  public TagStrippingAudioSource(final BitOps bitOps, final ByteMap dataSource, final AudioCache audioSource) {
    super(bitOps, null, audioSource);
  }
  
  /**
   * Reads the ID3v2 tag size from bytes 6 to 9, seven bits each, most significant first. It then
   * adds the 10-byte header, plus a 10-byte footer when flag bit 4 of byte 5 is set. Example:
   * bytes 0, 0, 2, 1 give 2*128 + 1 = 257, so 267 bytes are skipped.
   */
  private int id3v2Size(final byte[] data) {
    int id3v2size = 0;
    if (data.length < 10) {
      id3v2size = 0;
    } else
        if (data[0] != (byte) 'I' || data[1] != (byte) 'D' || data[2] != (byte) '3') {
      id3v2size = 0;
    } else {
      final boolean footerPresent = (data[5] & (1 << 4)) != 0;
      id3v2size = 0;
      for (int i = 6; i < 10; i++) {
          id3v2size += (data[i] & 0x7F) << (7 * (9 - i));
      }
      id3v2size += 10;
      if (footerPresent) { id3v2size += 10; }
    }
    return id3v2size;
  }
  
  /**
   * An ID3v1 trailer is the last 128 bytes when they begin with TAG; data shorter than 128 bytes
   * never has one.
   */
  private static int id3v1Size(final byte[] data) {
    int id3v1size = 0;
    if (data.length < 128) {
      id3v1size = 0;
    } else
        if (data[data.length - 128] != (byte) 'T'
            || data[data.length - 127] != (byte) 'A'
            || data[data.length - 126] != (byte) 'G') {
      id3v1size = 0;
    } else {
      id3v1size = 128;
    }
    return id3v1size;
  }
  
  @Override
  public final byte[] getAudioData(final AudioBuffer[] buffers) {
    int bufferSize = 0;
    for (int i = 0; i < buffers.length; i++) {
      // Loads that throw are skipped, and a total of zero or less returns null.
      try {
        buffers[i].setData(loadAudio(buffers[i]));
        if (buffers[i].getData() != null) {
          byte[] data = buffers[i].getData();
          if (i == 0) {
            bufferSize += (data.length - id3v1Size(data));
          }
          else {
            bufferSize += (data.length - id3v2Size(data) - id3v1Size(data));
          }
        }
      }
      catch (Throwable t) {}
    }
    byte[] result;
    if (bufferSize <= 0) {
      result = null;
    }
    else {
      result = new byte[bufferSize];
    }
    if (result != null) {
      int offset = 0;
      for (int i = 0; i < buffers.length; i++) {
        if (buffers[i].getData() != null) {
          byte[] data = buffers[i].getData();
          int id3v1size = id3v1Size(data);
          if (i == 0) {
            final int dataLen = data.length - id3v1size;
            System.arraycopy(data, 0, result, offset, dataLen);
            offset += dataLen;
          }
          else {
            final int id3v2size = id3v2Size(data);
            final int offs = id3v2size;
            final int dataLen = data.length - id3v2size - id3v1size;
            System.arraycopy(data, offs, result, offset, dataLen);
            offset += dataLen;
          }
        }
      }
    }
    return result;
  }
}
