/*
 * Defines the Binder contract through which a client drives the map prefetch service: starting it,
 * reporting the viewport, storing and fetching tile pages by key, probing readiness and clearing
 * the cache. Stub is the receiving end: its onTransact reads the interface token and the arguments
 * from the incoming Parcel, calls the abstract method a subclass supplies, and writes the result
 * back. Proxy is the sending end: each of its methods writes the same token and arguments in the
 * same order, sends them under a fixed transaction code and reads the reply. The two sides stay
 * compatible only while codes, argument order and Parcel types match one for one.
 */
package com.fenvovel.mapprefetch.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IPC contract of the map prefetch service.
 */
public interface IMapPrefetch extends android.os.IInterface {
    public void startPrefetch()
            throws android.os.RemoteException;

    public void updateViewport(int mapX, int mapY)
            throws android.os.RemoteException;

    public void putPage(int format, long tileKey, byte[] pixelData)
            throws android.os.RemoteException;

    public boolean hasPage(long tileKey)
            throws android.os.RemoteException;

    public byte[] loadPage(int format, long tileKey)
            throws android.os.RemoteException;

    public byte[] loadPages(int format, long[] tileList)
            throws android.os.RemoteException;

    public void keepAlive()
            throws android.os.RemoteException;

    public boolean isRunning()
            throws android.os.RemoteException;

    public void clearCache()
            throws android.os.RemoteException;

    /**
     * Subclasses implement the nine interface methods, and onTransact turns each incoming code
     * into one of those calls.
     */
    public static abstract class Stub
            extends Binder
            implements IMapPrefetch {

        /**
         * Registering this object under the descriptor lets a lookup by that descriptor in the
         * same process get this object back directly instead of a proxy.
         */
        public Stub() {
            attachInterface(this, "com.fenvovel.mapprefetch.android.IMapPrefetch");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Codes map as 1 loadPage, 2 loadPages, 3 keepAlive, 4 startPrefetch, 5
            // updateViewport, 6 clearCache, 7 isRunning, 8 hasPage and 9 putPage. Proxy must send
            // the same numbers, so renumbering one side alone routes calls to the wrong method.
            switch (code) {
                case 1: {
                    // enforceInterface rejects a parcel whose leading token differs from this
                    // descriptor, so a call written for another interface never reaches the
                    // implementation.
                    data.enforceInterface("com.fenvovel.mapprefetch.android.IMapPrefetch");

                    // Reads must follow the order in which Proxy.loadPage writes: the int format
                    // first, then the long key.
                    int _arg0 = data.readInt();
                    long _arg1 = data.readLong();

                    byte[] _result = loadPage(_arg0, _arg1);
                    // The no-exception header goes before the payload because Proxy calls
                    // readException first and only then reads the array, so swapping them would
                    // misalign the reply.
                    reply.writeNoException();
                    // A null result from the implementation is written as a null array and comes
                    // back as null from createByteArray on the caller's side.
                    reply.writeByteArray(_result);
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.fenvovel.mapprefetch.android.IMapPrefetch");

                    int _arg0 = data.readInt();
                    // createLongArray rebuilds the whole key array from its length prefix, and a
                    // null array written by the caller arrives as null.
                    long[] _arg1 = data.createLongArray();

                    byte[] _result = loadPages(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case 3:
                    data.enforceInterface("com.fenvovel.mapprefetch.android.IMapPrefetch");
                    keepAlive();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.fenvovel.mapprefetch.android.IMapPrefetch");
                    startPrefetch();
                    reply.writeNoException();
                    return true;
                case 5: {
                    data.enforceInterface("com.fenvovel.mapprefetch.android.IMapPrefetch");

                    // The first int is mapX and the second is mapY, matching the order in which
                    // Proxy.updateViewport writes them.
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    updateViewport(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case 6:
                    data.enforceInterface("com.fenvovel.mapprefetch.android.IMapPrefetch");
                    clearCache();
                    reply.writeNoException();
                    return true;
                case 7: {
                    data.enforceInterface("com.fenvovel.mapprefetch.android.IMapPrefetch");
                    boolean _result = isRunning();
                    reply.writeNoException();
                    // Booleans cross as ints, 1 for true and 0 for false, and Proxy reads any
                    // non-zero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 8: {
                    data.enforceInterface("com.fenvovel.mapprefetch.android.IMapPrefetch");

                    long _arg0 = data.readLong();

                    boolean _result = hasPage(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 9: {
                    data.enforceInterface("com.fenvovel.mapprefetch.android.IMapPrefetch");

                    int _arg0 = data.readInt();
                    long _arg1 = data.readLong();
                    // Arguments are read as format, key and then the pixel array, the same order
                    // Proxy.putPage writes them.
                    byte[] _arg2 = data.createByteArray();

                    putPage(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                // This code answers with the descriptor string only, without checking a token or
                // writing an exception header first.
                case 1598968902:
                    reply.writeString("com.fenvovel.mapprefetch.android.IMapPrefetch");
                    return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Wraps a remote IBinder so callers use the interface methods while each call becomes a
         * blocking transaction.
         */
        public static final class Proxy
                implements IMapPrefetch {
            /**
             * The binder that every transaction is sent to, and the object that asBinder hands
             * back.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final void startPrefetch() throws RemoteException {
                // Each call takes one request Parcel and one reply Parcel from the pool and
                // returns both in the finally block, even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.fenvovel.mapprefetch.android.IMapPrefetch");
                    // Flag 0 makes the call wait until the remote onTransact has returned, and
                    // code 4 selects startPrefetch there.
                    mRemote.transact(4, data, reply, 0);
                    // readException rethrows here any exception the remote side reported in place
                    // of the no-exception header.
                    reply.readException();
                } finally {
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
                    // writeByteArray stores a length and then the bytes, and a null array is
                    // written as a null marker that Stub turns back into null.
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
                    // Starts false, so only a non-zero reply int turns it true.
                    boolean result = false;
                    data.writeInterfaceToken("com.fenvovel.mapprefetch.android.IMapPrefetch");
                    data.writeLong(tileKey);

                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();

                    int i = reply.readInt();
                    if (i != 0) {
                        result = true;
                    }
                    return result;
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
                    // The array is read after readException, and a null sent by the remote side
                    // comes back as null here.
                    return reply.createByteArray();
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
                    // The full key array goes out in one transaction, and the pages come back as a
                    // single byte array.
                    data.writeLongArray(tileList);

                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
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
                    // Code 3 selects keepAlive on the remote side, and the call carries nothing
                    // but the token.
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
                    boolean result = false;
                    data.writeInterfaceToken("com.fenvovel.mapprefetch.android.IMapPrefetch");

                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();

                    // Mirrors Stub's encoding of the boolean as an int, with any non-zero value
                    // read as true.
                    int i = reply.readInt();
                    if (i != 0) {
                        result = true;
                    }
                    return result;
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
                    // Code 6 selects clearCache in Stub.onTransact.
                    mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
