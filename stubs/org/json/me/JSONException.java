// Stand-in for the outside org.json.me library (not served by any registry): hands its work on to org.json.
package org.json.me;

public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }

    JSONException(org.json.JSONException cause) {
        super(cause.getMessage(), cause);
    }
}
