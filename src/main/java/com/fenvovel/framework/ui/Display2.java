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
}
