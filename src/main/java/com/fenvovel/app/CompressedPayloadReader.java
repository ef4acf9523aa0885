package com.fenvovel.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import com.fenvovel.framework.data.ByteSource;
import com.fenvovel.framework.data.DataFactory;

/**
 * Carries version and text for the preference-tree merge and also offers a static decompress
 * helper.
 */
public class CompressedPayloadReader {


	long version;
	String text;

	private CompressedPayloadReader() {
	}

	CompressedPayloadReader(ResourceManager manager) {
	}

	/**
	 * Reads compressed through factory's reader in 1000-byte chunks until -1 and returns all of them, or
	 * null on any failure. Each close is guarded on its own so one failing close does not skip the
	 * others.
	 */
	public static byte[] decompress(DataFactory factory, byte[] compressed) {
		ByteArrayInputStream bis = null;
		ByteArrayOutputStream out   = null;
		ByteSource   buf = null;

		try {
			bis = new ByteArrayInputStream(compressed);
			buf = factory.openReader(bis);
			out = new ByteArrayOutputStream();
			byte[] bytes = new byte[1000];
			while (true) {
			    int i = buf.read(bytes, 0, bytes.length);
			    if (i == -1) {
				break;
			    }
			    out.write(bytes, 0, i);
			}
			return out.toByteArray();
		} catch (Throwable e) {
		} finally {
			if (buf != null) {
				try {
					buf.close();
				} catch (Throwable e) {
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (Throwable e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Throwable e) {
				}
			}
		}
		return null;
	}

}
