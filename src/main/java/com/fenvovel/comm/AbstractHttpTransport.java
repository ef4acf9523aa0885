/*
 * Sends a request body and reads the answer, either as a four-byte length followed by a payload or
 * as an HTTP response whose Content-Length sets the payload size. transmit uses the framed form
 * unless a callback takes over; transmitHttp writes a plain POST for direct requests and a frame
 * for proxied ones. Both report status 2 around sending and status 3 when receiving starts, and
 * readPayload reports status 4 progress while handing data to the handler.
 */
package com.fenvovel.comm;

import com.fenvovel.framework.data.BitOps;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base for transports that write a request to the output stream and
 * read the response either as a length-prefixed frame or as an HTTP
 * response.
 */
public abstract class AbstractHttpTransport extends AbstractComm {

  /**
   * transmit reconnects only while this is true; any failed or throwing exchange clears it, and a
   * successful transmit sets it again.
   */
  protected boolean retryEnabled;

  public AbstractHttpTransport() {
    this.retryEnabled = true;
  }

  /**
   * payloadLen counts all payload bytes, the four-byte tag included, so lengths under 4 are
   * rejected.
   */
  private boolean readPayload(InputStream inStream, int payloadLen) {
    if (payloadLen < 4) {
      return false;
    }
    BitOps ops = session.dataFactory.getBitOps();
    byte[] tmpBuf = new byte[4];
    int readLen = 0;
    if ((readLen = readFully(inStream, tmpBuf, 0, 4)) != 4) {
      return false;
    }
    int headerTag = ops.readInt(tmpBuf, 0);
    // Tags 983276846 and 983276847 mean each block carries a target length passed to readExact;
    // 983276845 and 983276846 select chunked reading.
    boolean flag = (headerTag == 983276846) || (headerTag == 983276847);
    if ((headerTag == 983276845) || (headerTag == 983276846)) {
      int totalRead = 4;
      // Reads chunks until the running total reaches payloadLen; a chunk length of 0 or less
      // consumes only its four length bytes.
      while (totalRead < payloadLen) {
        System.currentTimeMillis();
        if (readFully(inStream, tmpBuf, 0, 4) != 4) {
          return false;
        }
        int chunkLen = ops.readInt(tmpBuf, 0);
        totalRead += 4;
        if (chunkLen > 0) {
          int rawSize = 0;
          if (flag) {
            if (readFully(inStream, tmpBuf, 0, 4) != 4) {
              return false;
            }
            rawSize = ops.readInt(tmpBuf, 0);
            totalRead += 4;
          }
          if (chunkLen > payloadLen - totalRead) {
            return false;
          }
          byte[] chunkData = new byte[chunkLen];
          if (readFully(inStream, chunkData, 0, chunkLen) != chunkLen) {
            return false;
          }
          totalRead += chunkLen;
          System.currentTimeMillis();
          byte[] decoded = flag ? readExact(chunkData, rawSize)
                                : chunkData;
          System.currentTimeMillis();
          if (!cancelled) {
            config.setPayload(decoded);
            handler.enqueue(config, true);
          }
          System.currentTimeMillis();
          // The percentage uses long math; for example totalRead 100 of payloadLen 200 gives 50.
          if (handler != null && !cancelled) {
            byte pct = (byte)((totalRead * 100L) / payloadLen);
            handler.handle((byte) 4, pct, module);
          }
        }
      }
      if (handler != null && !cancelled) {
        handler.handle((byte) 4, (byte)100, module);
      }
    } else {
      byte[] payload;
      if (flag) {
        if (payloadLen < 8) {
          return false;
        }
        if (readFully(inStream, tmpBuf, 0, 4) != 4) {
          return false;
        }
        int rawLen = ops.readInt(tmpBuf, 0);
        byte[] compData = new byte[payloadLen - 8];
        if (readFully(inStream, compData, 0, compData.length) != compData.length) {
          return false;
        }
        payload = readExact(compData, rawLen);
      } else {
        // The uncompressed payload keeps the four tag bytes already read at its start, then reads
        // the remaining payloadLen minus 4 bytes.
        payload = new byte[payloadLen];
        System.arraycopy(tmpBuf, 0, payload, 0, readLen);
        if (readFully(inStream, payload, readLen,
                      payloadLen - readLen) != payloadLen - readLen) {
          return false;
        }
      }
      if (!cancelled) {
        config.setPayload(payload);
        handler.enqueue(config, false);
      }
      if (handler != null && !cancelled) {
        handler.handle((byte) 4, (byte)100, module);
      }
    }
    return true;
  }

  /**
   * Writes a 12-byte header and then the body: the body length ORed with 0x3000000 as four
   * little-endian bytes, then the current time as eight little-endian bytes. For a 10-byte body
   * the first four bytes are 0x0A, 0x00, 0x00, 0x03.
   */
  protected static boolean writeFrame(OutputStream outStream, byte[] body) throws IOException {
    int pktLen = body.length | 0x3000000;
    for (int i = 0; i < 4; i++) {
      int b = pktLen & 0xFF;
      outStream.write(b);
      pktLen >>= 8;
    }
    long ts = System.currentTimeMillis();
    for (int i = 0; i < 8; i++) {
      int b = (int)ts & 0xFF;
      outStream.write(b);
      ts >>= 8;
    }
    outStream.write(body);
    outStream.flush();
    return true;
  }

  /**
   * State 0 matches "Content-Length:" one character at a time and resets on a mismatch, and state
   * 1 collects the digits. After the first non-digit that follows them, line feeds are counted,
   * carriage returns are ignored and other bytes reset the count, so two line feeds end the
   * headers. With "Content-Length: 12\r\n\r\n", reading stops at the last line feed and 12 payload
   * bytes follow.
   */
  private boolean readHttpHeaders(InputStream inStream) throws IOException {
    StringBuffer responseBuf = new StringBuffer();
    StringBuffer lenBuf = new StringBuffer();
    int state = 0;
    int byte2 = 0;
    int lenSeen = 0;
    int lineBreaks = 0;
    boolean done = false;
    while (!done) {
      int b = inStream.read();
      if (b == -1) {
        return false;
      }
      char ch = (char)b;
      responseBuf = responseBuf.append(ch);
      if (state == 0) {
        if (ch == "Content-Length:".charAt(byte2)) {
          byte2++;
        } else {
          byte2 = 0;
        }
        if (byte2 == "Content-Length:".length()) {
          state = 1;
        }
      } else {
        if (state == 1 && Character.isDigit(ch)) {
          lenBuf.append(ch);
          lenSeen = 1;
        } else if (lenSeen != 0) {
          state = 2;
          // headers end at the first empty line after the length value
          if (b == 10) {
            lineBreaks++;
          } else if (b != 13) {
            lineBreaks = 0;
          }
          if (lineBreaks == 2) {
            done = true;
          }
        }
      }
    }
    String hdrStr = responseBuf.toString();
    // Any header text containing "200 OK" is accepted; otherwise the payload is left unread.
    if (hdrStr.indexOf("200 OK") == -1) {
      return false;
    }
    int payloadLen = Integer.parseInt(lenBuf.toString().trim());
    return readPayload(inStream, payloadLen);
  }

  /**
   * Result codes: 1 when cancelled, 0 on success, 4 when the response could not be read; with no
   * callback the body goes out through writeFrame and the reply is read as a length-prefixed
   * payload.
   */
  protected byte transmit(boolean retry) throws IOException, InterruptedException {
    byte result = 0;
    try {
      if (cancelled) {
        result = 1;
      } else {
        if (handler != null) {
          handler.handle((byte) 2, (byte)0, module);
        }
        if (callback != null) {
          callback.send(config, output);
        } else {
          writeFrame(output, buffer);
        }
        if (handler != null) {
          handler.handle((byte) 2, (byte)100, module);
        }
        if (handler != null) {
          handler.handle((byte) 3, (byte)0, module);
        }
        boolean ok;
        if (callback != null) {
          ok = callback.receive(config, input, -1, retry);
        } else {
          ok = readLengthPrefixed(input);
        }
        if (!ok && retryEnabled) {
          retryEnabled = false;
        }
        if (cancelled) {
          result = 1;
        } else if (ok) {
          retryEnabled = true;
          result = 0;
        } else {
          retryEnabled = false;
          result = 4;
        }
      }
    } catch (Exception ex) {
      // On the first exception since the last success, the connection is closed and reopened and
      // readResponse(true) supplies the result; a further exception is rethrown.
      if (retryEnabled) {
        retryEnabled = false;
        close();
        connect();
        result = readResponse(true);
      } else {
        retryEnabled = false;
        throw ex;
      }
    }
    return result;
  }

  @Override
  public final void cancel() {
    super.cancel();
  }

  protected final boolean readLengthPrefixed(InputStream inStream) {
    BitOps ops = session.dataFactory.getBitOps();
    System.currentTimeMillis();
    byte[] hdrBuf = new byte[4];
    if (readFully(inStream, hdrBuf, 0, hdrBuf.length) != hdrBuf.length) {
      return false;
    }
    int payloadLen = ops.readInt(hdrBuf, 0);
    boolean ok = readPayload(inStream, payloadLen);
    System.currentTimeMillis();
    return ok;
  }

  /**
   * Unlike transmit, this clears retryEnabled on any failure or exception, never sets it back, and
   * rethrows every exception.
   */
  protected final byte transmitHttp(boolean retry) throws IOException, InterruptedException {
    try {
      byte result = 0;
      if (cancelled) {
        result = 1;
      } else {
        if (handler != null) {
          handler.handle((byte) 2, (byte)0, module);
        }
        if (callback != null) {
          callback.send(config, output);
        } else {
          // Direct requests get a minimal POST to /path/resource with Host and Content-Length
          // lines ended by bare line feeds; for a 5-byte body the header ends with
          // "Content-Length: 5" and an empty line.
          if (!request.isProxied()) {
            int len = buffer.length;
            String path = "/" + request.getPath() + "/"
                          + request.getResource();
            String httpReq = (new StringBuilder("POST " + path + " HTTP/1.1\n"
                + "Host: " + request.getHost() + "\n"
                + "Content-Length: " + len
                + "\n\n")).toString();
            output.write(httpReq.getBytes());
            output.write(buffer);
          } else {
            writeFrame(output, buffer);
          }
        }
        if (handler != null) {
          handler.handle((byte) 2, (byte)100, module);
        }
        if (handler != null) {
          handler.handle((byte) 3, (byte)0, module);
        }
        boolean ok;
        if (callback != null) {
          ok = callback.receive(config, input, -1, retry);
        } else {
          // The reply format follows the request: proxied requests read a length-prefixed frame,
          // and direct ones parse the HTTP headers first.
          ok = request.isProxied() ? readLengthPrefixed(input)
                                 : readHttpHeaders(input);
        }
        if (!ok) {
          retryEnabled = false;
          result = 4;
        }
      }
      return result;
    } catch (Exception ex) {
      retryEnabled = false;
      throw ex;
    }
  }
}
