/*
 * Supplies the data layer's objects: RingCache stores, handle pools, sorters and one BitOps shared
 * by every caller. sharedInstance builds that FixedPointMath lazily with double-checked locking on
 * a volatile field.
 */
package com.fenvovel.data;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.data.Serializer;
import com.fenvovel.framework.data.Sorter;

public abstract class CacheFactory implements DataFactory
{
    private static volatile BitOps instance;
    
    protected static Object lock = new Object();

    public static BitOps sharedInstance()
    {
        if ( instance == null )
            synchronized ( lock )
            {
                if ( instance == null )
                    instance = new FixedPointMath();
            }
        return instance;
    }

    @Override
    public final ObjectStore createStore( int length, boolean rotate )
    {
        return new RingCache( length, rotate );
    }

    @Override
    public ObjectStore createSerializedStore( int length, boolean rotate,
            Serializer ser )
    {
        // Whatever rotate is passed, the store is built rotating, so when full it evicts its
        // oldest key instead of throwing.
        return createStore( length, true );
    }

    @Override
    public final HandlePool createHandlePool( short fill )
    {
        return new HandlePool( (short) 1024 );
    }

    @Override
    public final BitOps getBitOps()
    {
        return sharedInstance();
    }

    @Override
    public final Sorter getSorter()
    {
        // A new Sorter on each call; only the BitOps is shared.
        return new Sorter();
    }

}
