package com.fenvovel.framework.ui;

import com.fenvovel.framework.res.ResourceStore;

public interface ComponentFactory {

	public ResourceStore getResources();

    // image/display factory
    public Display2 createDisplay(int width, int height, ResourceStore store);

    public int getCount();

    public Display2 decodeDisplay(byte[] data);

	/**
	 * The name is passed through to pick the display to decode.
	 */
	public Display2 decodeNamedDisplay(byte[] data, String name);

	/**
	 * The flags are passed through to the decoder unchanged.
	 */
	public Object decodeObject(byte[] data, int flags);

	public Object decodeNamedObject(byte[] data, int flags,
            String name);

    public int getCapacity();

    public TextRenderer createDefaultRenderer();

    public TextRenderer createRendererSized(int fontId, int fontSize);

    public int getWidth();
    public int getHeight();
	public int getDepth();

	public int getFlags();

	public TextRenderer createRenderer(int fontId);

    public Display2 createImage(int width, int height);

	/**
	 * The screens ask for fonts as getFont; it is createRenderer.
	 */
	/**
	 * The code of the first map-gesture command (key -10's code); the next ones follow it by one
	 * (-11, -12), as the map controller counts them.
	 */
	default int getCommandBase() {
		return getFlags();
	}

	default TextRenderer getFont(int fontId) {
		return createRenderer(fontId);
	}

	/**
	 * Startup warms the font with this id; the font is created and cached on first access.
	 */
	default void processToken(int fontId) {
		createRenderer(fontId);
	}
}
