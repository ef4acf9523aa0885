/*
 * Passes every transaction straight to the base Binder and ignores the preloader service given to
 * its constructor, so it offers no service-specific calls.
 */
package com.fenvovel.app.android.fido;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

final class ResourcePreLoaderBinder extends Binder {
    ResourcePreLoaderBinder(ResourcePreLoaderService service) {
    }

    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel reply,
            int flags) throws RemoteException {
        return super.onTransact(code, data, reply, flags);
    }
}
