/*
 * A stat adding only its size, 3, to BaseStat; processEvent saves size 3 stats only when isEnabled
 * is false.
 */
package com.fenvovel.stat;

import com.fenvovel.framework.stat.BaseStat;
import com.fenvovel.framework.stat.Stat;

public final class SimpleStat extends BaseStat implements Stat {
    public SimpleStat(int type, int priority, boolean expandable) {
        super(type, priority, expandable);
    }

    @Override
    public final int getSize() {
        return 3;
    }
}
