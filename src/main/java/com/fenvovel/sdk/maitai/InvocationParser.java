package com.fenvovel.sdk.maitai;

import java.util.Vector;

/**
 * Splits an invocation URL into {key, value} pairs and looks values up in them.
 */
public interface InvocationParser {
    Vector parse(String url);

    /**
     * @return the first value stored under key, or null
     */
    String getParam(Vector params, String key);

    /**
     * @return every value stored under key, in order
     */
    Vector getValues(Vector params, String key);
}
