/*
 * Pass-through Serializer for the binary tile stores: byte arrays stay unchanged both ways,
 * serialize throws ClassCastException on anything else, and getKey returns the constructor's name.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.data.Serializer;

public final class TileBinaryCodec implements Serializer
{
  private String key;

  public TileBinaryCodec(String key) {
    this.key = key; }

  @Override
  public final Object deserialize(byte[] bytes) {
    return bytes; }

  @Override
  public final String getKey() {
    return key; }

  @Override
  public final byte[] serialize(Object value) {
    return (byte[])value; }
}
