/*
 * Looks up localized strings, raw bytes and dpi-specific values by int id for the loaded locale,
 * takes new strings and bytes by id, and offers load, flush and close.
 */
package com.fenvovel.framework.res;

import com.fenvovel.framework.ui.ComponentFactory;

public interface ResourceStore {	
	public String getString(int id);
	public Object getValue(int id, int dpi);
	public byte[] getBytes(int id);
	public String getLocale();
	public void load(String locale);
	public void setImageFactory(ComponentFactory c);
	public void putString(int id,String value);
	public void putBytes(int id,byte[] data);	
	public String unescape(String text);	
	public void flush();
	public void close();
}
