package com.fenvovel.mapprefetch.android;

/**
 * IPC contract of the map prefetch service.
 */
public interface IMapPrefetch extends android.os.IInterface {
    /**
     * Every method is a blocking binder call. The proxy and the stub must use the same transaction
     * code and the same argument order for each method.
     */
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

    /**
     * Returns one byte array covering the whole list. It is null when the service has no tile
     * manager.
     */
    public byte[] loadPages(int format, long[] tileList)
            throws android.os.RemoteException;

    public void keepAlive()
            throws android.os.RemoteException;

    public boolean isRunning()
            throws android.os.RemoteException;

    public void clearCache()
            throws android.os.RemoteException;
}
