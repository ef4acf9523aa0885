package com.fenvovel.mapprefetch.android;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IMapPrefetch. Each method writes the descriptor, then writes its arguments in
 * exactly the order the stub reads them, then sends a fixed code. Changing one side alone breaks
 * that call.
 */
public final class IMapPrefetch$Stub$Proxy
        implements IMapPrefetch {
    private IBinder mRemote;

    public IMapPrefetch$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return mRemote;
    }

    @Override
    public final void startPrefetch() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.fenvovel.mapprefetch.android.IMapPrefetch");
            // Code 4 pairs with the stub's startPrefetch case, just as every other code here pairs
            // with its own case.
            mRemote.transact(4, data, reply, 0);
            // readException rethrows any exception the service reported. It must run before any
            // result is read from the reply.
            reply.readException();
        } finally {
            // This runs in finally, so both parcels return to the pool even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void updateViewport(int mapX, int mapY) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.fenvovel.mapprefetch.android.IMapPrefetch");
            data.writeInt(mapX);
            data.writeInt(mapY);
            mRemote.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void putPage(int format, long tileKey, byte[] pixelData) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.fenvovel.mapprefetch.android.IMapPrefetch");
            data.writeInt(format);
            data.writeLong(tileKey);
            // A null array is written with length -1 and reaches the service as null.
            data.writeByteArray(pixelData);
            mRemote.transact(9, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final boolean hasPage(long tileKey) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            boolean bool1 = false;
            data.writeInterfaceToken("com.fenvovel.mapprefetch.android.IMapPrefetch");
            data.writeLong(tileKey);

            this.mRemote.transact(8, data, reply, 0);
            reply.readException();

            // The stub writes 1 or 0, but any nonzero value is read as true.
            int i = reply.readInt();
            if (i != 0) {
                bool1 = true;
            }
            return bool1;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final byte[] loadPage(int format, long tileKey) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.fenvovel.mapprefetch.android.IMapPrefetch");
            data.writeInt(format);
            data.writeLong(tileKey);

            this.mRemote.transact(1, data, reply, 0);
            reply.readException();
            // This can be null, because the service returns null when it has no tile manager.
            byte[] result = reply.createByteArray();
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final byte[] loadPages(int format, long[] tileList) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.fenvovel.mapprefetch.android.IMapPrefetch");
            data.writeInt(format);
            // A null list reaches the service as null via createLongArray.
            data.writeLongArray(tileList);

            this.mRemote.transact(2, data, reply, 0);
            reply.readException();
            byte[] result = reply.createByteArray();
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void keepAlive() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.fenvovel.mapprefetch.android.IMapPrefetch");
            mRemote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final boolean isRunning() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            boolean bool1 = false;
            data.writeInterfaceToken("com.fenvovel.mapprefetch.android.IMapPrefetch");

            this.mRemote.transact(7, data, reply, 0);
            reply.readException();

            int i = reply.readInt();
            if (i != 0) {
                bool1 = true;
            }
            return bool1;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void clearCache() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.fenvovel.mapprefetch.android.IMapPrefetch");
            mRemote.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
