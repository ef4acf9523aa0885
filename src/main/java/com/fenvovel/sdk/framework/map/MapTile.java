/*
 * Sized tile record with an id, raw bytes, flags, a dirty state and a timestamp.
 */
package com.fenvovel.sdk.framework.map;

public interface MapTile extends Sized {
	public long getId();
	public byte[] getData();
	public int getFlags() ;
	public boolean isDirty();
	public long getTimestamp();	
}
