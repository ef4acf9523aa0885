package com.fenvovel.framework.comm;

/**
 * Represents an abstract implementation of a byte source that provides a mechanism to read the bytes 
 * from specific source.
 * 
 */
public interface ByteSource {
	/**
	 * This method will read byte source with the limited length.
	 * 
	 * @param length		the length value
	 * @param offset		the offset value
	 * 
	 * @return				the data
	 */
	public byte[] read(int length, int offset);
}
