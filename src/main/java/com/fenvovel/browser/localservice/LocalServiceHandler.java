/*
 * Runs a local service from a session and an input buffer: execute takes an optional string,
 * handleResponse passes it to a subclass parser and then to the menu handler, and the handler's
 * code becomes the service result.
 */
package com.fenvovel.browser.localservice;

import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.framework.data.DataBuffer;

import java.util.Vector;

import org.json.me.JSONException;

public abstract class LocalServiceHandler extends ServiceBase implements ResultListener {
	protected BrowserSession session;

	public final int execute(BrowserSession session, DataBuffer in) {
		this.session = session;
		String text = null;
		// Stays 2 if anything throws, a failing parse included, so callers see errors only as this
		// code.
		int rv = 2;
		try {
			if ((in != null && in.getChildCount() > 0 && in.getChild(0).getStringCount() > 0)) {
				text = in.getChild(0).readString(0);
			}
			int next = handleResponse(text, null);
			// A handler result of 2 becomes 0, and any other result becomes 3.
			rv = (next == 2 ? 0 : 3);
		} catch (Exception e) {
		}

		return rv;
	}

	protected int handleResponse(String text, Vector local) throws JSONException {
		return (text == null ? handleMenu(null) : handleMenu(parseMenu(text)));
	}

	protected abstract MenuData parseMenu(String text) throws JSONException;

	protected abstract int handleMenu(MenuData menu);

	@Override
	public void onResult(AttributeMap result) {

	}

}
