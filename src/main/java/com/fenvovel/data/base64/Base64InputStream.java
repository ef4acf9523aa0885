package com.fenvovel.data.base64;

import java.io.IOException;
import java.io.InputStream;

/**
 * <h2>Base64 Input Stream.</h2>
 * <p>
 * This class provides support for inputting Base64 data. All filtration
 * is done internally, by the base64 decoder.
 * </p>
 */
public final class Base64InputStream extends InputStream {
  /**
   * Constructs an input stream which will filter base64 data.
   * 
   * @param in           input stream to read base64 based data.
   */
  public Base64InputStream(InputStream in){
    this(in, false);
  }

  /**
   * Constructs an input stream which will filter base64 data.
   * 
   * @param in           input stream to read base64 based data.
   * @param smallWork    unused; the larger buffer is always used.
   */
  private Base64InputStream(InputStream in, boolean smallWork){
    this.in = in;
    this.small = false;
    this.algorithm = new Base64Decoder();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean markSupported() {
    return false;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public final int read() {
    int result = 0;
    // Repeats while a chunk decodes to no output yet. It stops on a byte or a negative
    // end-of-stream result.
    while (true) {
      result = read(b1, 0, b1.length);
      if (result != 0) {
        break;
      }
    }
    if (result > 0)
      return b1[0] < 0 ? 256 + b1[0] : b1[0];
    return -1;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public final int read (byte[] b, int offset, int length) {
  	if (b == null) 
  		throw new NullPointerException();
  	if (offset < 0 || length < 0)
  		throw new IndexOutOfBoundsException();
  	if (offset > b.length || offset + length > b.length)
			throw new IndexOutOfBoundsException();
  	if (length == 0) {
  		return 0;
  	}
    int result;
    do {
    // Once the decoder is done, no more input is read and only buffered output is drained.
    if (!this.algorithm.isDone()) {
	    byte[] mybuf = null;
	    if (!small) {
	      // A fresh 8 KB buffer is read on each call. small is always false, so the 4 KB path
	      // never runs.
	      mybuf = new byte[8192];
	    }
	    else {
	      mybuf = new byte[4096];
	    }
	    int rc;
	    try {
	      rc = this.in.read(mybuf);
	    } catch (IOException e) {
	      throw rethrow(e);
	    }
	    if (rc > 0) {
	    	// The target is set only when input arrived and the request spans the whole array.
	    	if (b.length == length) {
	        this.algorithm.setTarget(b, offset, length);
	    	}
	    }
	    // the decoder also gets the end-of-stream count
	    if (!small) {
	      this.algorithm.decode(mybuf, 0, rc);
	    }
	    else {
	      this.algorithm.decodeSmall(mybuf, 0, rc);
	    }
    }
      result = this.algorithm.drain(b, offset, length);
    } while (result == 0);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void close() throws IOException {
    this.in.close();
  }

  /**
   * Throws the given exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The generic cast lets a checked IOException leave read(), which declares none. The return
    // type only lets callers write "throw".
    throw (T) thrown;
  }
  
  /**
   * Simple One Byte Read.
   */
  private final byte[] b1 = new byte[1];
  /**
   * Standard Input Stream
   */
  private InputStream in = null;
  /**
   * Memory Efficient
   */
  private final boolean small;
  
  /**
   * Base64 Decoder Algorithm
   */
  private final Base64Decoder algorithm;
  
}
