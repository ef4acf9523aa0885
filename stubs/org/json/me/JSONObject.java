// Stand-in for the outside org.json.me library (not served by any registry): hands its work on to org.json.
package org.json.me;

import java.util.Enumeration;
import java.util.Iterator;

public class JSONObject {

    final org.json.JSONObject inner;

    public JSONObject() {
        inner = new org.json.JSONObject();
    }

    public JSONObject(String source) throws JSONException {
        try {
            inner = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    JSONObject(org.json.JSONObject inner) {
        this.inner = inner;
    }

    /** Wraps what org.json hands back in this library's types. */
    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    /** Unwraps this library's types for org.json. */
    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).inner;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).inner;
        }
        return value;
    }

    public Object get(String key) throws JSONException {
        try {
            return wrap(inner.get(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public Object opt(String key) {
        return wrap(inner.opt(key));
    }

    public int getInt(String key) throws JSONException {
        try {
            return inner.getInt(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public long getLong(String key) throws JSONException {
        try {
            return inner.getLong(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(String key) throws JSONException {
        try {
            return inner.getString(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONObject[" + key + "] is not a JSONObject.");
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONObject[" + key + "] is not a JSONArray.");
    }

    public int optInt(String key) {
        return inner.optInt(key);
    }

    public int optInt(String key, int defaultValue) {
        return inner.optInt(key, defaultValue);
    }

    public boolean optBoolean(String key) {
        return inner.optBoolean(key);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        return inner.optBoolean(key, defaultValue);
    }

    public String optString(String key) {
        return inner.optString(key);
    }

    public String optString(String key, String defaultValue) {
        return inner.optString(key, defaultValue);
    }

    public JSONObject optJSONObject(String key) {
        Object value = opt(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray optJSONArray(String key) {
        Object value = opt(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public boolean has(String key) {
        return inner.has(key);
    }

    public int length() {
        return inner.length();
    }

    public Enumeration keys() {
        final Iterator it = inner.keys();
        return new Enumeration() {
            public boolean hasMoreElements() {
                return it.hasNext();
            }

            public Object nextElement() {
                return it.next();
            }
        };
    }

    public JSONObject put(String key, Object value) throws JSONException {
        try {
            inner.put(key, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public JSONObject put(String key, int value) throws JSONException {
        return put(key, Integer.valueOf(value));
    }

    public JSONObject put(String key, long value) throws JSONException {
        return put(key, Long.valueOf(value));
    }

    public Object remove(String key) {
        return wrap(inner.remove(key));
    }

    public String toString() {
        return inner.toString();
    }
}
