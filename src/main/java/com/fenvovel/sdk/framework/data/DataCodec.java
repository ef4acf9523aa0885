/*
 * Two-way conversion between an object and its byte payload.
 */
package com.fenvovel.sdk.framework.data;

public interface DataCodec {
    Object decode(byte[] payload);
    byte[] encode(Object value);
}
