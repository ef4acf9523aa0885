/*
 * Reads a frame of known length fully into memory and hands its payload to the inherited handler,
 * either as a series of chunks or as one block. The first four bytes are a marker: two values
 * select chunked mode, and two values mean each block carries a target length used with readExact.
 * Progress goes to the handler with status 4.
 */
package com.fenvovel.comm;

import com.fenvovel.framework.data.BitOps;
import java.io.InputStream;

/**
 * Base for receivers that read a whole response frame into memory
 * and pass its payload, chunked or not, compressed or not, to the
 * handler while reporting progress.
 */
public abstract class AbstractBinaryReceiver extends AbstractComm {

  /**
   * Returns false on null, short or truncated data; returns true once a payload is handed over,
   * even when cancellation ends the chunk loop early.
   */
  private boolean processPayload(byte[] frameData) {
    if (frameData == null) {
      return false;
    }
    int dataLen = frameData.length;
    BitOps ops = session.dataFactory.getBitOps();
    if ((dataLen - 1) >= 3) {
      byte[] markerBuf = {frameData[0], frameData[1], frameData[2], frameData[3]};
      int marker = ops.readInt(markerBuf, 0);
      boolean flag = (marker == 983276846) || (marker == 983276847);
      if ((marker == 983276845) || (marker == 983276846)) {
        int pos = 4;
        // Each chunk is a four-byte length, then a four-byte target length when the flag is set,
        // then the chunk bytes; a length of 0 or less only skips its four bytes.
        while (pos < dataLen && !cancelled) {
          if ((pos + 4) > frameData.length) {
            return false;
          }
          byte[] lenBuf = {frameData[pos], frameData[pos + 1], frameData[pos + 2], frameData[pos + 3]};
          int chunkLen = ops.readInt(lenBuf, 0);
          pos += 4;
          if (chunkLen > 0) {
            if (chunkLen > frameData.length - pos) {
              return false;
            }
            int decompLen = 0;
            if (flag) {
              if ((pos + 4) > frameData.length) {
                return false;
              }
              byte[] dl = {frameData[pos], frameData[pos + 1], frameData[pos + 2], frameData[pos + 3]};
              decompLen = ops.readInt(dl, 0);
              pos += 4;
            }
            if (chunkLen > frameData.length - pos) {
              return false;
            }
            byte[] chunkData = new byte[chunkLen];
            System.arraycopy(frameData, pos, chunkData, 0, chunkLen);
            pos += chunkLen;
            byte[] result = flag ? readExact(chunkData, decompLen) : chunkData;
            config.setPayload(result);
            handler.enqueue(config, true);
            Thread.yield();
            // Progress is computed in long so pos times 100 cannot overflow; for example pos 50 of
            // a 200-byte frame gives 25.
            reportProgress((byte) 4,
                           (int) (((long) pos * 100) / dataLen));
          }
        }
        reportProgress((byte) 4, 100);
      } else {
        byte[] result;
        if (flag) {
          if ((4 + 4) > frameData.length) {
            return false;
          }
          byte[] dl = {frameData[4], frameData[5], frameData[6], frameData[7]};
          int decompLen = ops.readInt(dl, 0);
          // The data after the marker and the target length starts at offset 8; a 12-byte frame
          // yields 4 bytes.
          byte[] compData = new byte[dataLen - 8];
          System.arraycopy(frameData, 8, compData, 0, compData.length);
          result = readExact(compData, decompLen);
        } else {
          // An uncompressed single payload keeps the four marker bytes at its start.
          result = frameData;
        }
        config.setPayload(result);
        if (!cancelled) {
          try {
            handler.enqueue(config, false);
          } catch (RuntimeException re) {
            throw re;
          }
        }
        reportProgress((byte) 4, 100);
      }
      return true;
    }
    return false;
  }

  @Override
  public final void cancel() {
    try {
      super.cancel();
    } catch (Throwable cause) {
      throw cause;
    }
  }

  protected final void reportProgress(byte status, int percent) {
    if (cancelled || handler == null) {
      return;
    }
    handler.handle(status, (byte)percent, module);
  }

  /**
   * Rejects negative lengths and lengths above Integer.MAX_VALUE, since the whole frame must fit
   * in one array, and fails when the stream ends before frameLength bytes arrive.
   */
  protected final boolean readFrame(InputStream inStream, long frameLength) {
    if (frameLength < 0L || frameLength > Integer.MAX_VALUE) {
      return false;
    }
    byte[] frameBuffer = new byte[(int)frameLength];
    if (readFully(inStream, frameBuffer, 0, (int)frameLength) != frameLength) {
      return false;
    }
    return processPayload(frameBuffer);
  }
}
