package com.fenvovel.framework.uilite;

import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.Command;
import com.fenvovel.framework.ui.ComponentFactory;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.ItemList;
import com.fenvovel.framework.ui.ListView2;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.ui.Viewport;
import com.fenvovel.framework.ui.android.Callback;
import com.fenvovel.framework.uilite.lnf.ThemeProvider;

/**
 * Factory for uilite components built on ComponentFactory. It also holds the scaler, model, theme
 * provider and callback settings, and ImageComposer hands it to each BitmapImage it creates.
 */
public interface Toolkit extends ComponentFactory {
	public ImageHolder createImageHolder(int id, Display2 image);

	void setCallback(Callback callback);

	/**
	 * Queues the callback as a job on the toolkit's thread.
	 */
	void postCallback(Callback callback);

	public TextComponent createTextComponent(String label, int type);

	public Tree createTree(int id, boolean selectable, boolean unlimited);

	public TreeNode createTreeNode(int mask, String label, Display2 icon, Display2 secondaryIcon);

	public Model createModel(int type, boolean unlimited);

	public InputEvent createEvent(int type, int code, int count, ListView2 handler);

	public TextField createTextField(String id, String text, int width, int height, String hint, int levelOfDetails);

	public Item createItem(int id, String label, boolean flag, ItemListener listener, Component parent);

	public ItemList getItemList();

	/**
	 * Paired with getScaler, which returns the Scaler set here.
	 */
	void setScaler(Scaler scaler);

	Container createContainer(int group);

	Graphics createGraphics(int width, int height);

	Menu2 createMenu(int model);

	LayoutManager createLayoutManager(int model);

	ComponentGroup createGroup(int type);

	Scaler getScaler();

	UiComponent createComponent(int id, String label, int type, int position);

	Viewport createViewport(int id, MapView map);

	Focusable createFocusable(int id);

	boolean isTransparent(int color);

	Slider createSlider(int orientation);

	ComponentGroup createComponentGroup(int state);

	void setModel(Model model);

	ThemeProvider getLnfFactory();

	void setLnfFactory(ThemeProvider themeProvider);
	
	TextRenderer createFont(int style);

	TextRenderer getDefaultFont();

	Container createPanel(int type);

	/**
	 * Names the screens use for the factory methods above.
	 */
	default TextRenderer getRenderer(int fontId) {
		return createRenderer(fontId);
	}

	default LayoutManager createLayout(int type) {
		return createLayoutManager(type);
	}

	/**
	 * A line layout: 1 lays the children out in a row, 2 in a page (the types of createLayoutManager).
	 */
	default LayoutManager createBoxLayout(int axis) {
		return createLayoutManager(axis);
	}

	default Command createCommand(int id, String label, int type, int position) {
		return (Command) createComponent(id, label, type, position);
	}

	default UiComponent createLabel(int id, String label, int type, int position) {
		return createComponent(id, label, type, position);
	}

	default TextComponent createLabel(String label, int type) {
		return createTextComponent(label, type);
	}

	/**
	 * Declared last, after all the factory and setter methods.
	 */
	void release();

	/**
	 * The screens' name for postCallback.
	 */
	default void post(Callback callback) {
		postCallback(callback);
	}

	/**
	 * Runs the task on the UI thread of the app's activity.
	 */
	default void runOnUiThread(Runnable task) {
		com.fenvovel.framework.uilite.android.UiThreadDispatcher.getInstance().runOnUi(task);
	}

	default ThemeProvider getLookAndFeel() {
		return getLnfFactory();
	}

	default ThemeProvider getLookFactory() {
		return getLnfFactory();
	}

	/**
	 * The look with the given spacing, as a theme's getLookAndFeel(n, toolkit) gives it (the text-and-icon
	 * look that LnfFactory.createSpacedLnf builds).
	 */
	default com.fenvovel.framework.uilite.lnf.LookAndFeel getLookAndFeel(int spacing) {
		return ((com.fenvovel.ui.uilite.LnfFactory) getLnfFactory()).createSpacedLnf(spacing, this);
	}

	default com.fenvovel.framework.uilite.lnf.LookAndFeel createLookAndFeel(int spacing) {
		return getLookAndFeel(spacing);
	}

	default ResourceStore getTheme() {
		return getResources();
	}

	default Display2 getImage(int id, int type, ResourceStore store) {
		return createDisplay(id, type, store);
	}

	default UiComponent createButton(int id, String label, int type, int position) {
		return createComponent(id, label, type, position);
	}

	default UiComponent createHintWidget(int id, String label, int type, int position) {
		return createComponent(id, label, type, position);
	}

	default UiComponent createUiComponent(int id, String label, int type, int position) {
		return createComponent(id, label, type, position);
	}

	default UiComponent createTextWidget(int id, String label, int type, int position) {
		return createComponent(id, label, type, position);
	}

	default UiComponent createWidget(int id, String label, int type, int position) {
		return createComponent(id, label, type, position);
	}

	default ResourceStore getDensity() {
		return getResources();
	}

	default ResourceStore getImageContext() {
		return getResources();
	}

	default ResourceStore getToolkit() {
		return getResources();
	}

	default UiComponent createSoftKey(int id, String label, int type, int position) {
		return createComponent(id, label, type, position);
	}

	default Container createWrapperContainer(int id) {
		return createContainer(id);
	}

	default ImageHolder createImage(int id, Display2 image) {
		return createImageHolder(id, image);
	}

	default TextRenderer createBorderStyle(int fontId) {
		return createRenderer(fontId);
	}

	default TextRenderer createBorder(int fontId) {
		return createRenderer(fontId);
	}

	default TextRenderer getBorder(int fontId) {
		return createRenderer(fontId);
	}

	default TextRenderer createStyledRenderer(int fontId, int fontSize) {
		return createRendererSized(fontId, fontSize);
	}

	default UiComponent createCountedTextWidget(int id, String label, int type, int position) {
		return createComponent(id, label, type, position);
	}

	default void releaseResources() {
		release();
	}

	/**
	 * The title label is the key-code mapper the toolkit hands out as its Scaler.
	 */
	default void setTitleLabel(Scaler titleLabel) {
		setScaler(titleLabel);
	}

	/**
	 * The key map is the Scaler: scaleX turns a framework key code (66677701 centre, 66677702 up,
	 * 66677703 down, 66677704 left, 66677705 right, 66677708 back; see MenuKeyHandler) into the
	 * key code that events carry (-2 fire, -3 up, -4 down, -5 left, -6 right, -7 back).
	 */
	default Scaler getKeyMap() {
		return getScaler();
	}

	default int getFireKey() {
		return getScaler().scaleX(66677701);
	}

	default int getUpKey() {
		return getScaler().scaleX(66677702);
	}

	default int getDownKey() {
		return getScaler().scaleX(66677703);
	}

	default int getLeftKey() {
		return getScaler().scaleX(66677704);
	}

	default int getRightKey() {
		return getScaler().scaleX(66677705);
	}

	default int getUpKeyCode() {
		return getUpKey();
	}

	default int getDownKeyCode() {
		return getDownKey();
	}

	/**
	 * Images by id, as createDisplay. Its second argument is the decode flags, which turn the image
	 * (1, 2, 3: by 90, 180, 270 degrees; 4 mirrors it).
	 */
	default Display2 loadImage(int id, int flags, ResourceStore store) {
		return createDisplay(id, flags, store);
	}

	default Display2 createIcon(int id, int flags, ResourceStore store) {
		return createDisplay(id, flags, store);
	}

	default Display2 getRotatedImage(int id, int rotation, ResourceStore store) {
		return createDisplay(id, rotation, store);
	}

	/**
	 * The state event of a component (type 48, which BrowserController turns into the page's
	 * state command for a ListFrame), built as createEvent builds events.
	 */
	default InputEvent createStateImage(int type, int code, int count, Model model) {
		return createEvent(type, code, count, model);
	}

	/** The resource store the images are read from by default. */
	default ResourceStore getDefaultDisplay() {
		return getResources();
	}

	/** The font with this id (a style of text), as createRenderer builds it. */
	default TextRenderer getStyle(int fontId) {
		return createRenderer(fontId);
	}
}
