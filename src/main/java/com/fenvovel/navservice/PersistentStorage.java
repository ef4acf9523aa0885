package com.fenvovel.navservice;

public interface PersistentStorage {
    /**
     * Get the value by name.
     *
     * @param name The name of the value.
     * @return The value by the specified name.
     */
    public String getValue(String name);

    /**
     * Put a value with the specified name.
     *
     * @param name  The name of the value.
     * @param value The value.
     */
    public void putValue(String name, String value);
}
