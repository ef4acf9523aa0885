/*
 * Supplies one lazily created AndroidFactory as the MapFactory, and gives a new, empty
 * LinkedListContainer as the default style on each call.
 */
package com.fenvovel.map60.android;

import com.fenvovel.framework.map.MapFactory;
import com.fenvovel.framework.map.ObjectList;
import com.fenvovel.map60.DefaultMapFactory;

public final class AndroidFactory extends DefaultMapFactory
{
    public static MapFactory getInstance()
    {
        if (sharedFactory == null) {
            synchronized (lock) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a factory.
                if (sharedFactory == null) {
                    sharedFactory = new AndroidFactory();
                }
            }
        }
        return sharedFactory;
    }

    @Override
    public final ObjectList getDefaultStyle()
    {
        return new LinkedListContainer();
    }
}
