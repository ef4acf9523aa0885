/*
 * Holds one named map mode as a flag word and a bit mask, and answers each ToggleState query by
 * testing one bit. Every constructor funnels into the five-int one, which keeps only name, flags
 * and mask. Each overload without a mask ends with mask -1.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.map.ToggleState;

final class MapKind
    implements ToggleState
{

    private String name;
    private int flags;
    private int mask;

    MapKind(String name, int flags, int primary)
    {
        this(name, flags, primary, (byte)0);
    }

    private MapKind(String name, int flags, int primary, byte marker)
    {
        this(name, flags, primary, primary, (byte)0);
    }

    // The given values are ignored; 9 and 8 are always used
    MapKind(String name, int flags, int primary, int secondary)
    {
        this(name, flags, 9, 8, (byte)0);
    }

    private MapKind(String name, int flags, int primary, int secondary, byte marker)
    {
        this(name, flags, primary, secondary, -1);
    }

    public MapKind(String name, int flags, int primary, int secondary, int mask)
    {
        this.name = name;
        this.flags = flags;
        this.mask = mask;
    }

    @Override
    public final boolean isOn()
    {
        // Example: flags 1540 is 0x604, so isOn and isActive are true while isEnabled and isLocked
        // are false.
        return (flags & 4) != 0;
    }

    @Override
    public final boolean isOnAt(int i)
    {
        // The shift binds tighter than &. With mask -1 every i answers true; with mask 126 only i
        // from 1 to 6 does.
        return (mask & 1 << i) != 0;
    }

    @Override
    public final boolean isLocked()
    {
        return (flags & 0x100) != 0;
    }

    @Override
    public final boolean isEnabled()
    {
        return (flags & 1) != 0;
    }

    @Override
    public final boolean isActive()
    {
        return (flags & 0x400) != 0;
    }

    @Override
    public final String toString()
    {
        return "MapKind." + name;
    }
}
