/*
 * Base for stat groups whose value is the change since the last report: setStats reads the current
 * figure from the stats handed in, subtracts the string value already stored for that type, and
 * stores the difference. StatManager calls it through provideStats when processing a stat of size
 * 4.
 */
package com.fenvovel.stat;

import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatGroup;

public abstract class DeltaStat extends TimedStat implements StatGroup {
    public DeltaStat(int type, int priority, boolean expandable) {
        super(type, priority, expandable);
    }

    @Override
    public final void setStats(Stat[] stats) {
        // Null or empty input leaves the stored values untouched; the first stat's size picks the
        // case and its type picks the value slot.
        if (stats != null && stats.length > 0) {
            int size = stats[0].getSize();
            int stat_type = stats[0].getType();
            String old_value = this.getValue(stat_type);

            switch (size) {
            case 1:
                int count = ((com.fenvovel.framework.stat.CounterStat) stats[0]).getCount();
                if (old_value != null) {
                    try {
                        // For example, a count of 12 against a stored "5" saves "7"; an unparsable
                        // stored value is ignored and the raw count is saved.
                        count -= Integer.parseInt(old_value);
                    } catch (Exception e) {
                    }
                }
                this.setValue(stat_type, Integer.toString(count));
                break;

            case 2:
                long window = 0;
                // Only this case adds up the windows of every stat given; case 5 uses the first
                // stat alone, and any other size stores nothing.
                for (int i = 0; i < stats.length; i++) {
                    window += ((com.fenvovel.framework.stat.TimedStat) stats[i]).getWindow();
                }
                if (old_value != null) {
                    try {
                        window -= Long.parseLong(old_value);
                    } catch (Exception e) {
                    }
                }
                this.setValue(stat_type, Long.toString(window));
                break;

            case 5:
                long interval = ((com.fenvovel.framework.stat.TimedStat) stats[0]).getWindow();
                if (old_value != null) {
                    try {
                        interval -= Long.parseLong(old_value);
                    } catch (Exception e) {
                    }
                }
                this.setValue(stat_type, Long.toString(interval));
                break;
            }
        }
    }

    @Override
    public final int getSize() {
        return 4;
    }
}
