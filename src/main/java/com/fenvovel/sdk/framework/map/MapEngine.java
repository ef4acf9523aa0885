package com.fenvovel.sdk.framework.map;

import com.fenvovel.framework.data.DataBuffer;

public abstract class MapEngine implements MapHandler {
	protected boolean running;
    /**
     * A static field shared across the process; it stays null until some code assigns it.
     */
    public static MapEngine instance;
    
    public abstract void setSurface(Object surface);
    public abstract void start();
    public abstract void stop();
    public abstract boolean isRunning();
    public abstract Object getSurface();
    public abstract void putTile(int len, long ref, byte[] data);
    public abstract void expireTile(long id);
    public abstract DataBuffer loadTile(int zoom, long[] ids);
    public abstract void setViewport(int zoom, int orientation);
	
}
