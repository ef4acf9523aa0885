package com.fenvovel.data.base64;

/**
 * <h2>Base64 Decoder.</h2>
 * <p>
 * Decodes base64 text handed to it in chunks, for Base64InputStream. Characters outside the base64
 * alphabet (line breaks, blanks) are skipped; '=' or the end of the input ends the data. Decoded
 * bytes go straight into the target array while one is set and nothing older is waiting, and
 * otherwise wait in an internal buffer until drained.
 * </p>
 */
final class Base64Decoder {

  private static final byte[] VALUES = new byte[128];

  static {
    for (int i = 0; i < VALUES.length; i++) {
      VALUES[i] = -1;
    }
    String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    for (int i = 0; i < alphabet.length(); i++) {
      VALUES[alphabet.charAt(i)] = (byte) i;
    }
  }

  /**
   * Bits of the characters read so far that don't yet make a whole byte.
   */
  private int bits;
  private int bitCount;
  private boolean done;

  /**
   * Decoded bytes waiting to be drained, from pendingStart to pendingEnd.
   */
  private byte[] pending = new byte[1024];
  private int pendingStart;
  private int pendingEnd;

  private byte[] target;
  private int targetOffset;
  private int targetLength;
  private int targetCount;

  /**
   * @return true once '=' or the end of the input has been seen.
   */
  final boolean isDone() {
    return done;
  }

  /**
   * Lets the next decoded bytes go straight into the given range of an array. The next drain into
   * the same array and offset counts them.
   */
  final void setTarget(byte[] target, int offset, int length) {
    this.target = target;
    this.targetOffset = offset;
    this.targetLength = length;
    this.targetCount = 0;
  }

  /**
   * Decodes count characters of the buffer. A negative count marks the end of the input.
   */
  final void decode(byte[] buf, int offset, int count) {
    if (count < 0) {
      done = true;
      return;
    }
    for (int i = offset; i < offset + count && !done; i++) {
      int c = buf[i] & 0xff;
      if (c == '=') {
        // Padding ends the data; leftover bits are not a whole byte.
        done = true;
        break;
      }
      if (c >= VALUES.length || VALUES[c] < 0) {
        continue;
      }
      bits = (bits << 6) | VALUES[c];
      bitCount += 6;
      if (bitCount >= 8) {
        bitCount -= 8;
        put((byte) (bits >> bitCount));
        bits &= (1 << bitCount) - 1;
      }
    }
  }

  /**
   * Same as decode, taking the input in quarters so that less is held at once.
   */
  final void decodeSmall(byte[] buf, int offset, int count) {
    if (count < 0) {
      decode(buf, offset, count);
      return;
    }
    int step = Math.max(4, count / 4);
    for (int i = 0; i < count; i += step) {
      decode(buf, offset + i, Math.min(step, count - i));
    }
  }

  private void put(byte b) {
    if (target != null && pendingStart == pendingEnd && targetCount < targetLength) {
      target[targetOffset + targetCount++] = b;
      return;
    }
    if (pendingEnd == pending.length) {
      int size = pendingEnd - pendingStart;
      byte[] grown = size * 2 > pending.length ? new byte[pending.length * 2] : pending;
      System.arraycopy(pending, pendingStart, grown, 0, size);
      pending = grown;
      pendingStart = 0;
      pendingEnd = size;
    }
    pending[pendingEnd++] = b;
  }

  /**
   * Hands on the decoded bytes: those already written into this range by setTarget, then waiting
   * ones up to length.
   * @return the count of bytes in the range, or -1 when the data is done and nothing is left.
   */
  final int drain(byte[] b, int offset, int length) {
    int n = 0;
    if (target == b && targetOffset == offset) {
      n = targetCount;
    }
    target = null;
    targetCount = 0;
    int more = Math.min(length - n, pendingEnd - pendingStart);
    System.arraycopy(pending, pendingStart, b, offset + n, more);
    pendingStart += more;
    n += more;
    if (pendingStart == pendingEnd) {
      pendingStart = 0;
      pendingEnd = 0;
    }
    if (n == 0 && done) {
      return -1;
    }
    return n;
  }
}
