package com.fenvovel.framework.ui;

public interface Display2 {
    public Object getCanvas();

    public int getWidth();
    public int getHeight();

	/**
	 * ScriptHandle.load attaches itself here after decoding.
	 */
	public void attach(ScriptHandle libHandle);

	/**
	 * ScriptHandle drops and decodes again any instance that reports active.
	 */
	public boolean isActive();

    public Graphics getGraphics();

	public void refresh();

	/**
	 * Startup prepares an image ahead of use: its canvas is created on first access.
	 */
	default void prepare() {
		getCanvas();
	}

	/** The native image (an android Bitmap), null once refresh has recycled it. */
	default Object getNativeImage() {
		return getCanvas();
	}

	/** Frees the native image (refresh recycles it). */
	default void dispose() {
		refresh();
	}

	default void release() {
		refresh();
	}
}
