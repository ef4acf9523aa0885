package com.fenvovel.framework.data;

/**
 * Interface for serializing and deserializing an object to and from a
 * byte array.
 */
public interface Serializer {

    /**
     * @return the key identifying this serializer
     */
    String getKey();

    /**
     * @return a byte array containing the data
     */
    byte[] serialize(final Object value);

    /**
     * @return the object read from the given bytes
     */
    Object deserialize(final byte[] data);
}
