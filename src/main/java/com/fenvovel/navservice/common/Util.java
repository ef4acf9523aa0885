package com.fenvovel.navservice.common;

/**
 * Byte dumps for the logs.
 */
public class Util {
	private static final String HEX = "0123456789ABCDEF";

	/** @return the bytes as hex pairs separated by spaces. */
	public static String bytesToString(byte[] bytes) {
		if (bytes == null) {
			return "null";
		}
		StringBuffer sb = new StringBuffer(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(HEX.charAt((bytes[i] >> 4) & 0x0F)).append(HEX.charAt(bytes[i] & 0x0F));
		}
		return sb.toString();
	}

	/** @return the bytes in lines of 16: hex pairs, then the printable characters. */
	public static String formatBytes(byte[] bytes) {
		if (bytes == null) {
			return "null";
		}
		StringBuffer sb = new StringBuffer();
		for (int line = 0; line < bytes.length; line += 16) {
			int end = Math.min(line + 16, bytes.length);
			byte[] chunk = new byte[end - line];
			System.arraycopy(bytes, line, chunk, 0, chunk.length);
			sb.append(bytesToString(chunk)).append("  ");
			for (int i = line; i < end; i++) {
				char c = (char) (bytes[i] & 0xFF);
				sb.append(c >= 32 && c < 127 ? c : '.');
			}
			sb.append('\n');
		}
		return sb.toString();
	}
}
