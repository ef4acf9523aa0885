package com.fenvovel.framework.stat;

/**
 * Provides read-only access to the stats of a container.
 */
public interface StatList
{
    /**
     * Gets count of objects in the container.
     * 
     * @return count of objects in the container.
     */
    int getCount();

    /**
     * Gets the object from the index of it.
     * 
     * @param index
     *            the index of the object.
     * @return object the object to get.
     */
    Stat getStat(int index);

    /**
     * A new stat of the given id (getStat).
     */
    default Stat createStat(int id) {
        return getStat(id);
    }
}
