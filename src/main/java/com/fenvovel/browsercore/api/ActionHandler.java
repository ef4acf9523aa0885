/*
 * Runs one session step by uid into an output buffer, or cancels it by uid.
 */
package com.fenvovel.browsercore.api;

import com.fenvovel.framework.data.DataBuffer;

public interface ActionHandler {
	int handleAction(BrowserSession session, int uid, DataBuffer input, DataBuffer output, String url);

	void onCancel(int uid);
}
