// Stand-in for the outside org.json.me library (not served by any registry): hands its work on to org.json.
package org.json.me;

public class JSONArray {

    final org.json.JSONArray inner;

    public JSONArray() {
        inner = new org.json.JSONArray();
    }

    public JSONArray(String source) throws JSONException {
        try {
            inner = new org.json.JSONArray(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    JSONArray(org.json.JSONArray inner) {
        this.inner = inner;
    }

    public Object get(int index) throws JSONException {
        try {
            return JSONObject.wrap(inner.get(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public int getInt(int index) throws JSONException {
        try {
            return inner.getInt(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    public int length() {
        return inner.length();
    }

    public JSONArray put(Object value) {
        inner.put(JSONObject.unwrap(value));
        return this;
    }

    public JSONArray put(int value) {
        inner.put(value);
        return this;
    }

    public JSONArray put(int index, Object value) throws JSONException {
        try {
            inner.put(index, JSONObject.unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public String toString() {
        return inner.toString();
    }
}
