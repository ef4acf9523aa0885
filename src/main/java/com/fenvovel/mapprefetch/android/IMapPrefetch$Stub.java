package com.fenvovel.mapprefetch.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of IMapPrefetch, whose methods subclasses supply. attachInterface registers this
 * object under the descriptor so that a caller in the same process can use it directly.
 */
public abstract class IMapPrefetch$Stub
        extends Binder
        implements IMapPrefetch {

    public IMapPrefetch$Stub() {
        attachInterface(this, "com.fenvovel.mapprefetch.android.IMapPrefetch");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Codes 1 to 9 must match the codes the proxy sends. Each case checks the descriptor first
        // and reads arguments in the proxy's write order. It writes the no-exception header before
        // any result, because the proxy reads that header first.
        switch (code) {
            case 1: {
                data.enforceInterface("com.fenvovel.mapprefetch.android.IMapPrefetch");

                int _arg0 = data.readInt();
                long _arg1 = data.readLong();

                byte[] _result = loadPage(_arg0, _arg1);
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            case 2: {
                data.enforceInterface("com.fenvovel.mapprefetch.android.IMapPrefetch");

                int _arg0 = data.readInt();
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
                // Booleans travel as int 1 or 0, and the proxy treats any nonzero value as true.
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
                byte[] _arg2 = data.createByteArray();

                putPage(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            // The descriptor query is answered with the name alone, with no descriptor check and
            // no exception header.
            case 1598968902:
                reply.writeString("com.fenvovel.mapprefetch.android.IMapPrefetch");
                return true;
        }
        // Any other code falls through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
