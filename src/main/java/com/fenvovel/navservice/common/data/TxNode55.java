package com.fenvovel.navservice.common.data;

import com.fenvovel.navservice.common.DataUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * A message tree node in the format 55 layout: its number values, its strings, then its
 * children, each list preceded by its count and each string and child by its length. Numbers
 * and lengths are packed with DataUtil.
 */
public class TxNode55 implements INode {
	private Vector values = new Vector();
	private Vector strings = new Vector();
	private Vector children = new Vector();

	public final TxNode55 addValue(long value) {
		values.addElement(new Long(value));
		return this;
	}

	public final TxNode55 addString(String value) {
		strings.addElement(value);
		return this;
	}

	public final TxNode55 addChild(INode child) {
		children.addElement(child);
		return this;
	}

	public final long getValue(int index) {
		return ((Long) values.elementAt(index)).longValue();
	}

	@Override
	public final String getString(int index) {
		return (String) strings.elementAt(index);
	}

	@Override
	public final INode getChild(int index) {
		return (INode) children.elementAt(index);
	}

	@Override
	public final byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeNumber(out, values.size());
		for (int n = 0; n < values.size(); n++) {
			writeNumber(out, getValue(n));
		}
		writeNumber(out, strings.size());
		for (int n = 0; n < strings.size(); n++) {
			writeBlock(out, utf8(getString(n)));
		}
		writeNumber(out, children.size());
		for (int n = 0; n < children.size(); n++) {
			writeBlock(out, getChild(n).toBytes());
		}
		return out.toByteArray();
	}

	/**
	 * Reads a node written by toBytes, starting at the offset.
	 * 
	 * @return the node, or null if the bytes do not hold a whole node.
	 */
	public static TxNode55 parse(byte[] data, int offset) {
		try {
			int[] at = new int[] {offset};
			TxNode55 node = read(data, at);
			return at[0] <= data.length ? node : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static TxNode55 read(byte[] data, int[] at) {
		TxNode55 node = new TxNode55();
		long count = DataUtil.decode(data, at);
		for (long n = 0; n < count; n++) {
			node.addValue(DataUtil.decode(data, at));
		}
		count = DataUtil.decode(data, at);
		for (long n = 0; n < count; n++) {
			int length = (int) DataUtil.decode(data, at);
			try {
				node.addString(new String(data, at[0], length, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e.toString());
			}
			at[0] += length;
		}
		count = DataUtil.decode(data, at);
		for (long n = 0; n < count; n++) {
			int length = (int) DataUtil.decode(data, at);
			int end = at[0] + length;
			node.addChild(read(data, at));
			at[0] = end;
		}
		return node;
	}

	private static byte[] utf8(String s) {
		try {
			return (s == null ? "" : s).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	private static void writeNumber(ByteArrayOutputStream out, long value) {
		byte[] packed = new byte[9];
		out.write(packed, 0, DataUtil.encode(packed, value, 0));
	}

	private static void writeBlock(ByteArrayOutputStream out, byte[] bytes) {
		writeNumber(out, bytes.length);
		out.write(bytes, 0, bytes.length);
	}

	@Override
	public String toString() {
		return "TxNode55" + values + strings + children;
	}
}
