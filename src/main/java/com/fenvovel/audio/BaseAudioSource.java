/*
 * Turns one clip description into raw bytes, which subclasses combine across several clips in
 * getAudioData.
 */
package com.fenvovel.audio;

import com.fenvovel.framework.audio.AudioBuffer;
import com.fenvovel.framework.audio.AudioCache;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.ByteMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseAudioSource {
  private ByteMap dataSource;
  private AudioCache audioSource;
  
  protected BaseAudioSource(final BitOps bitOps, final ByteMap dataSource, final AudioCache audioSource) {
    this.dataSource = dataSource;
    this.audioSource = audioSource;
  }
  
  /**
   * Resolution order: a null clip gives null, and a cache, when present, resolves every clip by
   * itself. Otherwise inline data comes first, then a classpath resource named by the source path,
   * then the sample rate used as a store key, where -1 means none. Read errors propagate as
   * IOException.
   */
  protected final byte[] loadAudio(final AudioBuffer buffer) throws IOException {
    byte[] result = null;
    if (buffer == null) {
      result = null;
    }
    else if (audioSource != null) {
      result = audioSource.resolveBuffer(buffer);
    }
    else if (buffer.getData() == null) {
      if (buffer.getSource() != null) {
        final InputStream is = getClass().getResourceAsStream(buffer.getSource());
        try {
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          byte[] buf = new byte[1024];
          int n;
          // Copies the resource in 1024-byte chunks until end of stream; the finally block closes
          // it even if reading fails.
          while ((n = is.read(buf)) != -1) {
            bos.write(buf, 0, n);
          }
          result = bos.toByteArray();
        }
        finally {
          is.close();
        }
      }
      else {
        result = buffer.getSampleRate() != -1 ? dataSource.get(new Integer(buffer.getSampleRate())) : null;
      }
    }
    else {
      result = buffer.getData();
    }
    return result;
  }

  public abstract byte[] getAudioData(AudioBuffer[] buffers);
}
