/*
 * Assembles a request buffer from a keyword, a subtype and the part binaries, building it once and
 * reusing it; equality uses only the keyword.
 */
package com.fenvovel.module.entry.bar;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.data.DataBuffer;

public final class RequestPayload
{
	public String keyword;
	public String subtype;
	public DataBuffer[] parts;
		
	/**
	 * Returns null until parts is non-empty with no null element. The first ready call writes
	 * keyword, subtype and the non-empty part bytes joined in array order, so parts of 3, 0 and 2
	 * bytes give one 5-byte block. Later calls return that same buffer unchanged.
	 */
	public final DataBuffer buildPayload() 
    {
		boolean ready = parts != null && parts.length != 0;
		if (ready) {
			for (int i = 0; i < parts.length; i++) {
				if (parts[i] == null) {
					ready = false;
					break;
				}
			}
		}
		
		if (ready && cachedRequest == null) {
			cachedRequest = BaseApplication.getInstance().getDataFactory().getBuffer();
			cachedRequest.writeString(keyword);
			cachedRequest.writeString(subtype);
		
			int total = 0;
			for (int i = 0; i < parts.length; i++) {
				byte[] data = parts[i].getBinary();
				if (data == null || data.length <= 0)
					continue;
				total += data.length;
			}
			
			if (total > 0) {
				byte[] buffer = new byte[total];
				int pos = 0;
			
				for (int i = 0; i < parts.length; i++) {
					byte[] data = parts[i].getBinary();
					if (data == null || data.length <= 0)
						continue;
					System.arraycopy(data, 0, buffer, pos, data.length);
					pos += data.length;
				}
				cachedRequest.writeBytes(buffer);
			}
		}
		return cachedRequest;
	}
	private DataBuffer cachedRequest;
    
	/**
	 * A null keyword never equals anything, not even this object.
	 */
	@Override
	public final boolean equals(Object o) {
		boolean ret;
		if (! (o instanceof RequestPayload))
			ret = false;
		else if (keyword == null)
			ret = false;
		else
			ret = keyword.equals(((RequestPayload)o).keyword);
		return ret;
	}
	
	@Override
	public final int hashCode() {
		return keyword.hashCode();
	}
}
