/*
 * Controller contract for keyword lookup, a listener, enabled and ready state, submitting
 * connections, and storing or restoring values by buffer key.
 */
package com.fenvovel.browsercore.api;

import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;

public interface BrowserController {
	String lookup(String keyword);

	void setListener(BrowserListener listener);

	void setEnabled(boolean enabled);

	boolean isReady();

	boolean submit(ConnectionInfo info);

	boolean store(DataBuffer key, String value);

	boolean restore(DataBuffer key, String value);
}
