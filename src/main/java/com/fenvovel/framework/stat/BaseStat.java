/*
 * Supplies the shared state of a Stat: name, owner, type, priority, enabled flag, a start time
 * that can be set once, and a table of string values keyed by long. getInt reads through getValue,
 * and subclasses supply the rest, such as getSize.
 */
package com.fenvovel.framework.stat;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * BaseStat implements Stat interface with some common algorithms. Specific logic will be implemented by each subclass.
 */
public abstract class BaseStat implements Stat {
    private String name;
    private StatValue owner;
    protected long startTime = -1;
    private boolean enabled = false;
    private int priority = 4;
    private Hashtable values;
    private int type;

    public BaseStat(int type, int priority, boolean enabled) {
        this.type = type;
        this.priority = priority;
        this.enabled = enabled;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final int getPriority() {
        return priority;
    }

    @Override
    public final StatValue getOwner() {
        return owner;
    }

    @Override
    public final void setOwner(StatValue owner) {
        this.owner = owner;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public final int getType() {
        return type;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(long startTime) {
        // -1 marks an unset start time, so only the first call takes effect and later calls are
        // ignored.
        if (this.startTime == -1) {
            this.startTime = startTime;
        }
    }

    @Override
    public final String getValue(long key) {
        return values == null ? null : (String) values.get(new Long(key));
    }

    @Override
    public final void setValue(long key, String value) {
        // Null values are dropped, and the table is created only when the first value is stored,
        // so getValue and getKeys return null until then.
        if (null != value) {
            if (values == null) {
                values = new Hashtable();
            }

            values.put(new Long(key), value);
        }
    }

    @Override
    public final int getInt(long key, int defValue) {
        int ret = defValue;
        String v = getValue(key);

        // Missing, empty or unparsable text yields defValue; for example "12" gives 12, while
        // "abc" gives the default.
        if ((v != null) && (v.length() > 0)) {
            try {
                ret = Integer.parseInt(v);
            } catch (Exception nfe) {
            }
        }

        return ret;
    }

    @Override
    public final Enumeration getKeys() {
        return values == null ? null : values.keys();
    }
}
