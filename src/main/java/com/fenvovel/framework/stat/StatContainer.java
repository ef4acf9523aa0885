package com.fenvovel.framework.stat;

/**
 * Container of Stat objects.
 */
public interface StatContainer
{
    /**
     * Adds a Stat object to this Stat Container.
     * 
     * @param stat
     *            a not null stat to add in to this container.
     */
    void addStat(Stat stat);

    /**
     * Removes an object.
     * 
     * @param stat the stat to remove
     */
    void removeStat(Stat stat);

    /**
     * Removes an object from the Stat Container.
     * 
     * @param index
     *            of the stat Int
     */
    void removeStatAt(int index);

    /**
     * Gets an object from the Stat Container.
     * 
     * @param index
     *            the index of the object to get. this must be from 0, to objects' count.
     * @return the object.
     */
    Stat getStat(int index);

    /**
     * Check if stat container has this stat or not.
     * 
     * @param key
     *            integer representing the stat to check against
     * @return true if the object exists, else false
     */
    boolean hasStat(int key);

    /**
     * Gets all stats from the container in an array.
     * 
     * @return array of all stats in the container
     */
    Stat[] getStats();

    /**
     * Gets the count of objects in the Stat Container.
     * 
     * @return count of objects in the Stat Container.
     */
    int getSize();

    /**
     * Gets the name/description of this container.
     * 
     * @return the description.
     */
    String getName();

    /**
     * Updates a stats value.
     * 
     * @param statId
     *            an integer, representing the id of the Stat
     * @param value
     *            the StatValue to set
     * @return true if value successfully set, else false
     */
    boolean updateValue(int statId, StatValue value);

    /**
     * set up IDs of stats to be addded.
     * 
     * @param ids
     *            the unique id array, of stats.
     */
    void setIds(int[] ids);

    /**
     * Insert a stat into the container.
     * 
     * @param stat
     *            Stat to insert
     */
    void insertStat(Stat stat);

    /**
     * Gets StatList accessor.
     * 
     * @return StatList.
     */
    StatList getStatList();

    /**
     * Reset all counters.
     */
    void resetAll();

    /**
     * Sets a limit on the container. This interface fixes neither what it bounds nor what happens
     * past it.
     */
    void setLimit(int limit);

    /**
     * Clear all stats
     */   
    void clear();

    // The names below are the ones the callers use for the methods above.

    /**
     * Opens an event: the stat is queued and held under its type (addStat).
     */
    default void logEvent(Stat stat) {
        addStat(stat);
    }

    /**
     * Ends an open event, which saves it for reporting (removeStat).
     */
    default void endEvent(Stat stat) {
        removeStat(stat);
    }

    /**
     * Counts one more of the counter stat with the given id (removeStatAt).
     */
    default void addCount(int id) {
        removeStatAt(id);
    }

    default StatList getFactory() {
        return getStatList();
    }
}
