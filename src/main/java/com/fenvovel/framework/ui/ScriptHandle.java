/*
 * Moves a named script object between a DataBuffer and a live Display2. write stores the name, the
 * JSON text (empty when json is null) and the arguments as strings, then adds buf as a child; read
 * takes them back in that order. load parses buf's bytes under name and attaches the resulting
 * Display2 to this handle.
 */
package com.fenvovel.framework.ui;

import com.fenvovel.browsercore.framework.DataCacheImpl;
import com.fenvovel.framework.data.DataBuffer;

public class ScriptHandle {

	public String name;
	public Object instance;
	public org.json.me.JSONObject json;
	public DataBuffer buf;

	private final DataCacheImpl browser;

	public ScriptHandle(DataCacheImpl browser) {
		this.browser = browser;
	}

	public ScriptHandle(DataCacheImpl browser, String type, String[] args,
						DataBuffer b, org.json.me.JSONObject json) {
		this.browser = browser;
		this.args = args;
		this.name = type;
		this.buf = b;
		this.json = json;
	}

	public DataBuffer write() {
		DataBuffer b = DataCacheImpl.getConfig(browser).getBuffer();
		b.writeString(name);

		if (json != null)
			b.writeString(json.toString());
		else
			b.writeString("");

		if (args != null)
			for (int j = 0; j < args.length; j++)
				b.writeString(args[j]);

		b.appendChild(buf);
		return b;
	}

	public String[] args;

	// field 0: name, field 1: JSON text, remaining fields: arguments
	public void read(DataBuffer data) {
		name = data.readString(0);

		String jsonText = data.readString(1);

		// An empty or missing JSON string leaves json as it was, while text that fails to parse
		// sets it to null.
		if ((jsonText != null) && (jsonText.length() != 0)) {
			try {
				this.json = new org.json.me.JSONObject(jsonText);
			} catch (org.json.me.JSONException ex) {
				this.json = null;
			}
		}

		args = null;
		// With 5 strings, args gets length 3 and holds the strings at indices 2, 3 and 4; with 2
		// or fewer strings it stays null.
		if (data.getStringCount() > 2) {
			args = new String[data.getStringCount() - 2];
			for (int j = 2; j < data.getStringCount(); j++)
				args[j - 2] = data.readString(j);
		}
		this.buf = data.getChild(0);
	}

	public java.lang.Object load() {
		byte[] data = buf.getBinary();

		// With no binary data, load returns null and leaves instance unchanged.
		if (data != null) {
			instance = DataCacheImpl.getUiHost(browser).parseValue(data,
													 name);
			if (instance != null)
				((Display2) instance).attach(this);
			return instance;
		} else {
			return null;
		}
	}

	public java.lang.Object getInstance() {
		// An active Display2 is dropped and parsed again from buf, so each call that finds one
		// active returns a new object.
		if ((instance != null) &&
			(instance instanceof Display2) && ((Display2) instance).isActive()) {
			instance = null;
		}

		if (instance == null) {
			instance = load();
		}
		return instance;
	}



}
