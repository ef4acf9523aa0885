package com.fenvovel.framework.stat;

import java.util.Enumeration;

/**
 * Stat is the base interface for all statistics of various types that can be collected in a session
 */
public interface Stat
{
    /**
     * Gets the name/description of this Stat.
     * 
     * @return Stat name
     */
    String getName();

    /**
     * A Stat should have various value attached to it. This API gets a value associated with a
     * key.
     * 
     * @param key
     *            Get a value associated with this key
     * @return the value.
     */
    String getValue(long key);

    /**
     * A Stat should have various value attached to it. This API gets an integer value associated
     * with a key.
     * 
     * @param key
     *            the key associated with the value
     * @param defValue
     *            the default value when there is no value associated with the key.
     * @return an integer value
     */
    int getInt(long key, int defValue);

    /**
     * Sets a value associated with a key.
     * 
     * @param key
     *            the key of the value
     * @param value
     *            the string value associated with the key
     */
    void setValue(long key, String value);

    /**
     * Gets the data type of the value of this stat.
     * 
     * @return value data type of this stat
     */
    int getType();

    /**
     * Sets the start time of this stat.
     * 
     * @param startTime
     *            value of the start time
     */
    void setStartTime(long startTime);

    /**
     * Gets the start time of this stat.
     * 
     * @return start time of the stat
     */
    long getStartTime();

    /**
     * Size of this stat. BaseStat does not implement it, so each concrete stat must.
     */
    int getSize();

    /**
     * If this stat is enabled
     * 
     * @return true if this stat has been enabled
     */
    boolean isEnabled();

    /**
     * Gets the priority of this stat.
     * 
     * @return the priority of this stat.
     */
    int getPriority();

    /**
     * Gets the owner of this stat.
     * 
     * @return the owner of the stat
     */
    StatValue getOwner();

    /**
     * Sets the stat's owner.
     * 
     * @param owner
     *            the stat's owner.
     * @see #getOwner()
     */
    void setOwner(StatValue owner);

    /**
     * Sets the name of the stat.
     * 
     * @param name
     *            the stat's name.
     */
    void setName(String name);

    /**
     * Gets the keys of this stat.
     * 
     * @return the keys of this stat. if no value been set, return null
     * @see #getValue(long)
     * @see #setValue(long, String)
     */
    Enumeration getKeys();
}
