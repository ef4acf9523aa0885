/*
 * Holds one traffic segment as package fields that other code in the package assigns directly. The
 * constructor ignores its factory and sets nothing. Each getter returns one field: getStartIndex
 * gives count, getEndIndex gives sequence, getCount gives subtype, and getFlags gives level.
 */
package com.fenvovel.traffic;

import com.fenvovel.framework.data.DataFactory;

/**
 * Holds traffic information and its incidents
 * 
 * 
 */
public final class TrafficInfo implements com.fenvovel.framework.traffic.TrafficSegment {
    int count;
    int sequence;
    int type;
    int subtype;
    int level;
    String text;
    String[] names;
    com.fenvovel.framework.traffic.TrafficIncident[] entities;

    /**
     * Every field stays zero or null until it is assigned from outside.
     */
    public TrafficInfo(DataFactory factory) {
    }

    @Override
    public final int getStartIndex() {
        return count;
    }

    @Override
    public final int getEndIndex() {
        return sequence;
    }

    @Override
    public final int getCount() {
        return subtype;
    }

    @Override
    public final int getFlags() {
        return level;
    }

    @Override
    public final String getId() {
        return text;
    }

    @Override
    public final String[] getTags() {
        return names;
    }

    @Override
    public final com.fenvovel.framework.traffic.TrafficIncident[] getIncidents() {
        return entities;
    }
}
