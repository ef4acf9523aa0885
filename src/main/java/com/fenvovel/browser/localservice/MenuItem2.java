/*
 * Loads one menu entry from JSON; the Type number decides which fields are read, and a missing
 * required key throws JSONException.
 */
package com.fenvovel.browser.localservice;

import com.fenvovel.browsercore.framework.PlaceholderResolver;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public final class MenuItem2 {
	public String text;
	public String itemId;
	public String targetId;
	public int type;

	public final void load(JSONObject json) throws JSONException {
		type = json.getInt("Type");
		// Type 0 reads an ID and placeholder-expanded text, type 1 reads only a target ID, and
		// other types set nothing more.
		if (type == 0) {
			itemId = json.getString("ID");
			text = PlaceholderResolver.getInstance().expandPlaceholders(json.getString("Text"));
		} else if (type == 1) {
			targetId = json.getString("ID");
		}
		json.optString("ShortcutKey");
	}

}
