/*
 * Sends a request's raw bytes and reads the response body into the request's payload. A body of
 * known length is read in chunks. If the length is negative and the connection in the request
 * field has gateWay=ATT in its URL, receive first scans the raw stream one byte at a time for a
 * Content-Length header and a 200 OK status to learn the length. When encrypted is set, the body
 * is decompressed with the data session before it is stored. The request field is assigned outside
 * this class and is cleared once a length has been parsed.
 */
package com.fenvovel.module.browser.android;

import com.fenvovel.app.CompressedPayloadReader;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.comm.RequestInfo;
import com.fenvovel.framework.comm.StreamTransfer;
import com.fenvovel.framework.data.DataFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HttpResponseReader implements StreamTransfer {
	private DataFactory dataSession;
	/**
	 * When true, a non-empty body goes through CompressedPayloadReader.decompress. An empty body
	 * becomes the single byte -1, and a failed decompress becomes an empty array.
	 */
	boolean encrypted;
	ConnectionInfo request;

	HttpResponseReader(DataFactory session) {
		dataSession = session;
	}

	@Override
	public final void cancel() {
		
	}

	/**
	 * Asks for at most 32768 bytes per read and loops until len bytes have arrived. The returned
	 * count is below len only when the stream ends early.
	 */
	private static int readFully(InputStream is, byte[] b, int offset, int len) throws IOException {
		int readTotal = 0;
		while (readTotal < len) {
			int readLen = len - readTotal;
			if (readLen > 32768) {
				readLen = 32768;
			}
			int read = is.read(b, offset, readLen);
			if (read < 0) {
				break;
			}
			readTotal += read;
			offset += read;
		}
		return readTotal;
	}

	/**
	 * Collects up to len bytes in 32768-byte chunks. A short chunk means the stream ended, so the
	 * bytes read so far are returned. A len of 0 gives an empty array.
	 */
	private static byte[] readBody(InputStream is, int len) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 32768));
		byte[] chunk = new byte[32768];
		int remaining = len;
		while (remaining > 0) {
			int wanted = Math.min(remaining, chunk.length);
			int read = readFully(is, chunk, 0, wanted);
			if (read > 0) {
				out.write(chunk, 0, read);
			}
			if (read < wanted) {
				break;
			}
			remaining -= read;
		}
		return out.toByteArray();
	}
	
	@Override
	public final boolean receive(RequestInfo request, InputStream is, int len, boolean readAll) throws IOException {
		try {
			// Through the ATT gateway the length is unknown, so it is read from the response headers
			if (len < 0 && this.request != null && this.request.toUrl().indexOf("gateWay=ATT") != -1) {
				boolean readingHead = false;
				boolean readingBody = false;
				StringBuffer output = new StringBuffer();
				int count = 0;
				int matched = 0;
				while (true) {
					int bytesRead = is.read();
					if (bytesRead == -1) {
						return false;
					}
					char c = (char) bytesRead;
					output.append(c);
					// Once the whole header name has matched, a digit sets readingHead. From then
					// on, two newlines with only carriage returns between them mark the end of the
					// headers.
					if (readingBody) {
						if (Character.isDigit(c)) {
							readingHead = true;
							continue;
						}
						if (readingHead) {
							if (bytesRead == '\n') {
								count++;
							} else if (bytesRead != '\r') {
								count = 0;
							}
							if (count == 2) {
								String content = output.toString();
								if (content.indexOf("200 OK") == -1) return false;
								String contentHeader = "Content-Length:";
								String contentLength = "0";
								// Searches everything read so far for the header followed by
								// exactly one space and digits. For example, "Content-Length: 512"
								// yields 512. With no match the length stays 0, so an empty body
								// is read.
								Pattern pattern = Pattern.compile(contentHeader + " \\d+");
								Matcher matcher = pattern.matcher(content);
								if (matcher.find()) {
									contentLength = matcher.group();
									pattern = Pattern.compile("\\d+");
									matcher = pattern.matcher(contentLength);
									if (matcher.find()) {
										contentLength = matcher.group();
									}
								}
								// A digit run too large for an int throws NumberFormatException,
								// which the handler below rethrows as an IOException.
								len = Integer.parseInt(contentLength.trim());
								this.request = null;
								break;
							}
						}
					} else {
						// Header name matching is case-sensitive, and any mismatch restarts it
						// from zero.
						if (c == "Content-Length:".charAt(matched)) {
							matched++;
						} else {
							matched = 0;
						}
						if (matched == "Content-Length:".length()) {
							readingBody = true;
						}
					}
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (NumberFormatException e) {
			throw new IOException(e.getMessage(), e);
		} catch (Exception e) {
			
		}
		// Without a known length nothing is read and the call reports failure.
		if (len < 0) {
			return false;
		}
		byte[] buffer = readBody(is, len);
		if (encrypted) {
			try {
				buffer = buffer.length != 0 ? CompressedPayloadReader.decompress(dataSession, buffer) : new byte[]{-1};
			} catch (Exception e) {
				buffer = new byte[0];
			}
		}
		// This is the method parameter, not the request field.
		request.setPayload(buffer);
		return true;
	}

	@Override
	public final boolean send(RequestInfo request, OutputStream os) throws IOException {
		os.write(request.getRequestData());
		return true;
	}
}
