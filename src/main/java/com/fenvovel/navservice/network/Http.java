package com.fenvovel.navservice.network;

import com.fenvovel.audio.rule.RuleState;
import com.fenvovel.navservice.common.Config;
import com.fenvovel.navservice.common.Util;
import com.fenvovel.navservice.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Simple base functionality for fetching/sending an http-request
 * 
 */
public abstract class Http extends TnNetwork {

	/**
	 * Constructs defaults HTTP-connection
	 * 
	 * @param url
	 *            url
	 */
	public Http(String url, Logger logger) {
		super(url, logger);
	}

	/**
	 * Fetches the contents of the url.
	 * 
	 * @return byte-array with the contents, or null on failure
	 */
	public abstract byte[] fetch();

	/**
	 * Read contents from input stream.
	 * 
	 * @param in
	 *            inputstream
	 * @param size
	 *            expected size, or a negative value if unknown
	 * @return byte-array with the contents
	 * @throws IOException
	 */
	protected final byte[] readBytes(InputStream in, int size)
			throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		if (in != null) {
			if (Config.debug) {
				log("expecting " + size + " bytes");
			}
			if (size != 0) {
				byte[] buf = new byte[4096];
				int read = 0;
				while (size < 0 || read < size) {
					int want = size < 0 ? buf.length : Math.min(buf.length, size - read);
					int readcycle = in.read(buf, 0, want);
					// -1 marks the end of the stream
					if (readcycle == -1) {
						break;
					}
					data.write(buf, 0, readcycle);
					read += readcycle;
				}
				if (Config.debug) {
					log(Util.formatBytes(data.toByteArray()));
				}
			}
		}
		return data.toByteArray();
	}

	/**
	 * Write bytes to output stream. Closing stream is NOT done by this method!
	 * 
	 * @param out
	 * @param bytes
	 * @throws IOException
	 */
	protected final void writeBytes(OutputStream out, byte[] bytes)
			throws IOException {
		if (out != null) {
			out.write(bytes, 0, bytes.length);
			try {
				out.flush();
			} catch (IOException bad) {
				log("Omg, flush failed: " + bad);
				throw bad;
			}
		}
	}

	/**
	 * Close input-stream quietly.
	 * 
	 * @param in
	 *            inputstream to close
	 */
	protected static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Close output-stream quietly.
	 * 
	 * @param out
	 *            outputstream to close
	 */
	protected static void closeQuietly(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Characters that are allowed into a url
	 */
	private static String SAFE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ -_.*";

	/**
	 * Encodes a parameter value as UTF-8
	 * 
	 * @param value
	 * @return the encoded value, or null if encoding failed
	 */
	private static String encodeParam(String value) {
		String encValue = null;
		try {
			encValue = encode(value, "UTF-8");
		} catch (Exception ex) {
		}
		return encValue;
	}

	/**
	 * Check a single character to see, if it's to be feared
	 * 
	 * @param c
	 * @return
	 */
	private static boolean isSafeChar(int c) {
		for (int i = 0, len = SAFE_CHARS.length(); i < len; i++) {
			if (SAFE_CHARS.charAt(i) == c) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method converts unsafe characters to an encoding, specified by a
	 * string code
	 * 
	 * @param text
	 * @param encoding
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private static String encode(String text, String encoding)
			throws UnsupportedEncodingException {

		StringBuffer buffer = new StringBuffer(text.length());
		ByteArrayOutputStream bos = new ByteArrayOutputStream(10);
		OutputStreamWriter writer = new OutputStreamWriter(bos, encoding);
		int c;
		boolean needNewWriter = false;
		boolean encoded = false;

		for (int i = 0; i < text.length(); i++) {

			c = text.charAt(i);
			if (!isSafeChar(c)) {

				try {
					// Use a fresh writer once plain characters were appended
					if (needNewWriter) {
						writer = new OutputStreamWriter(bos, encoding);
						needNewWriter = false;
					}

					writer.write(c);
					if ((c >= 0xd800) && (c <= 0xdbff)) {
						if ((i + 1) < text.length()) {
							int d = text.charAt(i + 1);
							if ((d >= 0xdc00) && (d <= 0xdfff)) {
								writer.write(d);
								i++;
							}
						}
					}
					writer.flush();
				} catch (IOException io) {
					bos.reset();
					continue;
				}
				byte[] buf = bos.toByteArray();
				for (int j = 0; j < buf.length; j++) {
					buffer.append('%');
					buffer.append(RuleState.toHexDigit((buf[j] >> 4) & 0x0F, 16));
					buffer.append(RuleState.toHexDigit(buf[j] & 0x0F, 16));
				}
				bos.reset();
				encoded = true;
			} else {
				if (c == ' ') {
					c = '+';
					encoded = true;
				}
				buffer.append((char) c);
				needNewWriter = true;
			}
		}
		return (encoded) ? buffer.toString() : text;
	}

	/**
	 * This method creates an encoded url from the url and the parameters
	 * supplied in the params hashtable
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String buildQuery(String url, Hashtable params) {
		StringBuffer finalUrl = new StringBuffer(url);
		if (url.indexOf("?") == -1) {
			finalUrl.append("?");
		} else {
			finalUrl.append("&");
		}
		Enumeration enu = params.keys();
		while (enu.hasMoreElements()) {
			String key = (String) enu.nextElement();
			String value = encodeParam((String) params.get(key));
			finalUrl.append(encodeParam(key)).append("=").append(value)
					.append("&");
		}
		return finalUrl.toString();
	}
}
