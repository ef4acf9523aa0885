/*
 * Describes a point of interest that gives its name, address and linked stop, has enabled and
 * visible flags, holds named attributes, and takes a data session and buffer through attach.
 */
package com.fenvovel.framework.poi;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.stops.Stop;

public interface Poi {

	public String getName();
	public String getAddress();
	public Stop getStop();
	public void setSelected(boolean b);
	
	public boolean isEnabled();
	public boolean isVisible();
	
	public long getTimestamp();
	public long getVendorId();
	
	public Object getAttribute(String string);
	public void setAttribute(String name, Object value);
	public void attach(DataFactory session, DataBuffer buffer);
}
