package com.fenvovel.navservice.common.data;

import org.json.vladp.JsonArray;
import org.json.vladp.JsonException;
import org.json.vladp.JsonObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A JSON object with typed accessors: putValue puts a value, getInt reads an int,
 * getLong a long, getArray an array and getObject a nested RichJSONObject.
 * Keys keep the order in which they were first put.
 */
public class RichJSONObject {
	private Hashtable values = new Hashtable();
	private Vector keys = new Vector();

	public RichJSONObject() {
	}

	/** Puts a value under the key; null removes it. */
	public final RichJSONObject putValue(String key, Object value) {
		if (value == null) {
			values.remove(key);
			keys.removeElement(key);
		} else {
			if (!values.containsKey(key)) {
				keys.addElement(key);
			}
			values.put(key, value);
		}
		return this;
	}

	public final RichJSONObject putValue(String key, int value) {
		return putValue(key, new Integer(value));
	}

	public final RichJSONObject putValue(String key, long value) {
		return putValue(key, new Long(value));
	}

	public final void put(String key, String value) {
		putValue(key, value);
	}

	public final void putByte(String key, byte value) {
		putValue(key, new Byte(value));
	}

	/** Puts a value, failing on a missing key. */
	public final void setValue(String key, Object value) throws JsonException {
		if (key == null) {
			throw new JsonException("Null key.");
		}
		putValue(key, value);
	}

	public final Object get(String key) {
		return values.get(key);
	}

	public final boolean has(String key) {
		return values.containsKey(key);
	}

	/** @return the value as a String, or null if it is missing. */
	public final String getProperty(String key) {
		Object o = values.get(key);
		return o == null ? null : o.toString();
	}

	/** @return the value as an int, 0 if it is missing or not a number. */
	public final int getInt(String key) {
		Object o = values.get(key);
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	/** @return the value as a long, 0 if it is missing or not a number. */
	public final long getLong(String key) {
		Object o = values.get(key);
		return o instanceof Number ? ((Number) o).longValue() : 0L;
	}

	/** @return the array under the key, or null. */
	public final JsonArray getArray(String key) {
		Object o = values.get(key);
		return o instanceof JsonArray ? (JsonArray) o : null;
	}

	/** @return the object under the key, or null. */
	public final RichJSONObject getObject(String key) {
		Object o = values.get(key);
		return o instanceof RichJSONObject ? (RichJSONObject) o : null;
	}

	public final Enumeration keys() {
		return keys.elements();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		for (int n = 0; n < keys.size(); n++) {
			String key = (String) keys.elementAt(n);
			if (n > 0) {
				sb.append(',');
			}
			sb.append(JsonObject.quote(key)).append(':');
			Object o = values.get(key);
			if (o instanceof String) {
				sb.append(JsonObject.quote((String) o));
			} else {
				sb.append(o);
			}
		}
		return sb.append('}').toString();
	}
}
