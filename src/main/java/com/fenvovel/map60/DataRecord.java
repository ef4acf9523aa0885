/*
 * A mutable RawTileData value whose id field is what getTimestamp reports, so callers matching by
 * timestamp are matching by id. size is stored as given and is never checked against the length of
 * the data array.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.map.RawTileData;

class DataRecord implements RawTileData {

	private long id;
	private int size;
	private byte[] data;
	
	public DataRecord() {
		super();
		this.data = null;
	}

	public DataRecord(long id, int size, byte[] data) {
		super();
		this.data = null;
		this.id = id;
		this.size = size;
		this.data = data;
	}

	public void setSize(int size){
		this.size = size;
	}
	
	public void setId(long id) {
		this.id = id;	
	}
	
	public void setData(byte[] data) {
		this.data = data;
	}

	@Override
	public long getTimestamp() {
		return this.id;
	}

	@Override
	public byte[] getData() {
		return this.data;
	}

	@Override
	public int getSize() {
		return this.size;
	}
	
}
