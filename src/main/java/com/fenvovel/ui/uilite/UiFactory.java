package com.fenvovel.ui.uilite;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.traffic.TrafficSegment;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.ui.Viewport;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.ComponentGroup;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.TreeNode;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.framework.uilite.Menu2;
import com.fenvovel.framework.uilite.Painter;
import com.fenvovel.framework.uilite.Slider;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.Widget;

import java.util.Hashtable;

/**
 * The Toolkit that builds the app's widgets: screens, lists, menus, fields, the map widget and
 * the look-and-feel factory. UiComponentFactory (over UiFactory2) is the one implementation;
 * callers reach it by casting the app's toolkit.
 */
public interface UiFactory extends Toolkit {

	Viewport createViewport(int id, MapView map, Component parent);

	ComponentGroup createTrafficWidget(int markForShow, TrafficSegment segment);

	Component createHashWidget(int id, Hashtable data);

	Container createStyledWidget(Component comp, StyleSpec spec, Toolkit toolkit);

	Tree createTree(int level, int rows, boolean exclusive);

	TextField createDataWidget(int id, Hashtable lnf, DataBuffer dataBuffer, String str, DataFactory dataFactory);

	TextField createTextWidget(String baseName, String imageName, int width, int lenLimit, int size, String text, boolean allowSpaces);

	TextField createTextWidget(String baseName, String imageName, int width, int lenLimit, int size, String widgetId, boolean allowSpaces, int id);

	TextField createTextWidget(String baseName, String imageName, int width, int lenLimit, String widgetId, int size);

	ItemArrayProvider createIconsWidget(int id, Display2[] matrixProvider);

	EditableItem createToggleWidget(int id, String caption, boolean refresher);

	ListItemManager createFullTextWidget(String baseName, String imageName, int width, int lenLimit, int size, String widgetId, boolean allowSpaces, int spinnerMinVal, int id);

	ListItemManager createFullTextWidgetB(String baseName, String imageName, int width, int lenLimit, int size, String widgetId, boolean allowSpaces, int spinnerMinVal, int id);

	ItemContainer createNamedWidget(int id, Hashtable colors, String caption, String caption2, int id2);

	ByteValueItem createByteWidget(int id, String text, byte status);

	ExtendedItem createIconPairWidget(int id, Display2 origin, Display2 target);

	MenuItemBox createPopupWidget(int id, String message, EventFilter filter);

	StopListener createAudioWidget(int id, AudioHost host);

	ValueEditor createStringWidget(int fillInd, String output);

	LabelledEditor createCountedWidget(int id, String caption, int lenLimit);

	CounterEditor createSimpleCounter(String baseName, String imageName, int minVal);

	TableSource createFlagWidget(boolean byRows, Toolkit owner);

	int getDeviceScreenWidth();

	int getScreenHeight();

	Painter getScreenInfo();

	Container createTableWidget(int id, Hashtable colors);

	Widget createLabelWidget(int id, String caption, int id2);

	BoundedItem createTitledWidget(int id, String message);

	SelectableItem createMenuWidget(int id, String message, EventFilter filter);

	ScrollableText createSwitchWidget(int id, boolean isDefault);

	Slider createProgressWidget(int id, Hashtable colors);

	NamedItem createHeaderWidget(int id, String caption);

	ScrollableText createCheckWidget(int id, boolean isDefault);

	Menu2 createItemList(int id);

	NamedItem createFooterWidget(int id, String caption);

	int[] createRangeValues(int minValue, int maxValue);

	SelectableTextItem createBoxWidget(int id, String caption);

	MapViewScreen createMapWidget(int id, int width);

	NamedItem createLinkWidget(int id, String caption);

	NamedItem createRowWidget(int id, String caption);

	ListFrame createEmptyWidget(int id);

	Component createSimpleWidget(int colCount);

	LabelHandler createIconWidget(int signal);

	Focusable createRootWidget(int id);

	/**
	 * Names the screens use for the factory methods above.
	 */
	default Component createSpacer(int id) {
		return createSimpleWidget(id);
	}

	default Tree createTreeWidget(int id, boolean lineControl, boolean borders) {
		return createTree(id, lineControl, borders);
	}

	default ValueEditor createTextArea(int id, String text) {
		return createStringWidget(id, text);
	}

	default UiComponent createButtonWidget(int id, String label, int type, int position) {
		return createComponent(id, label, type, position);
	}

	/*
	 * More names the screens use for the factory methods above: each builds the same widget as
	 * the method it forwards to (by the type the callers use the result as).
	 */

	// screens and pages (SoftKeyBar)
	default ScrollableText createScreen(int id, boolean isDefault) {
		return createSwitchWidget(id, isDefault);
	}

	default ScrollableText createFormScreen(int id, boolean isDefault) {
		return createSwitchWidget(id, isDefault);
	}

	default ScrollableText createScrollPanel(int id, boolean isDefault) {
		return createSwitchWidget(id, isDefault);
	}

	default ScrollableText createScrollScreen(int id, boolean isDefault) {
		return createSwitchWidget(id, isDefault);
	}

	default ScrollableText createScrollable(int id, boolean isDefault) {
		return createSwitchWidget(id, isDefault);
	}

	default ScrollableText createScrollableText(int id, boolean isDefault) {
		return createSwitchWidget(id, isDefault);
	}

	default ScrollableText createSwitchModel(int id, boolean isDefault) {
		return createSwitchWidget(id, isDefault);
	}

	default ScrollableText createPage(int id, boolean isDefault) {
		return createSwitchWidget(id, isDefault);
	}

	// containers (ContentPanel)
	default Container createColumn(int id) {
		return createContainer(id);
	}

	default Container createRow(int id) {
		return createContainer(id);
	}

	default Container createGroupPanel(int id) {
		return createContainer(id);
	}

	default Container createHostList(int id) {
		return createContainer(id);
	}

	default Container createLinkWidget(int id) {
		return createContainer(id);
	}

	default Slider createSlider(int id, Hashtable colors) {
		return createProgressWidget(id, colors);
	}

	default Container createFocusPanel(int id, Hashtable colors) {
		return createTableWidget(id, colors);
	}

	default Container createContainerWithStyle(Component comp, StyleSpec spec, Toolkit toolkit) {
		return createStyledWidget(comp, spec, toolkit);
	}

	default Container wrapInCell(Component comp, StyleSpec spec, Toolkit toolkit) {
		return createStyledWidget(comp, spec, toolkit);
	}

	default TableSource createTableRow(boolean byRows, Toolkit owner) {
		return createFlagWidget(byRows, owner);
	}

	default TableSource createTableSource(boolean byRows, Toolkit owner) {
		return createFlagWidget(byRows, owner);
	}

	default LayoutManager createPlaceholder(int type) {
		return createLayoutManager(type);
	}

	// empty cells and spacers
	default Component createBlank(int id) {
		return createSimpleWidget(id);
	}

	default Component createFiller(int id) {
		return createSimpleWidget(id);
	}

	default Component createDivider(int id) {
		return createSimpleWidget(id);
	}

	default Component createSeparator(int id) {
		return createSimpleWidget(id);
	}

	default Component createTextSpacer(int id) {
		return createSimpleWidget(id);
	}

	default LabelHandler createIcon(int signal) {
		return createIconWidget(signal);
	}

	/**
	 * The help pages' web view (a BrowserContainer: setTitle loads the address).
	 */
	default LabelHandler createHtmlView(int id) {
		return createIconWidget(id);
	}

	// buttons (ButtonView) and commands
	default BoundedItem createBoundedItem(int id, String label) {
		return createTitledWidget(id, label);
	}

	default BoundedItem createBoundedWidget(int id, String label) {
		return createTitledWidget(id, label);
	}

	default BoundedItem createButton(int id, String label) {
		return createTitledWidget(id, label);
	}

	default BoundedItem createSubMenuItem(int id, String label) {
		return createTitledWidget(id, label);
	}

	default BoundedItem createTextItem(int id, String label) {
		return createTitledWidget(id, label);
	}

	default UiComponent createLabeledButton(int id, String label, int type, int position) {
		return createComponent(id, label, type, position);
	}

	default UiComponent createLabelledWidget(int id, String label, int type, int position) {
		return createComponent(id, label, type, position);
	}

	default UiComponent createRangedWidget(int id, String label, int type, int position) {
		return createComponent(id, label, type, position);
	}

	default UiComponent createSizedLabel(int id, String label, int type, int position) {
		return createComponent(id, label, type, position);
	}

	default UiComponent createTextLabel(int id, String label, int type, int position) {
		return createComponent(id, label, type, position);
	}

	default UiComponent createTitleWidget(int id, String label, int type, int position) {
		return createComponent(id, label, type, position);
	}

	// dialogs (ButtonDialog, ChoiceDialog)
	default SelectableItem createProgressDialog(int id, String message, EventFilter filter) {
		return createMenuWidget(id, message, filter);
	}

	default SelectableItem createSelectableItem(int id, String message, EventFilter filter) {
		return createMenuWidget(id, message, filter);
	}

	default SelectableItem createSelectionList(int id, String message, EventFilter filter) {
		return createMenuWidget(id, message, filter);
	}

	default MenuItemBox createMenuBox(int id, String message, EventFilter filter) {
		return createPopupWidget(id, message, filter);
	}

	default MenuItemBox createWaitDialog(int id, String message, EventFilter filter) {
		return createPopupWidget(id, message, filter);
	}

	// labels and text
	default NamedItem createTitle(int id, String caption) {
		return createHeaderWidget(id, caption);
	}

	default NamedItem createTitleItem(int id, String caption) {
		return createHeaderWidget(id, caption);
	}

	default NamedItem createTitleLabel(int id, String caption) {
		return createHeaderWidget(id, caption);
	}

	default NamedItem createHeaderLabel(int id, String caption) {
		return createHeaderWidget(id, caption);
	}

	default NamedItem createRichText(int id, String caption) {
		return createHeaderWidget(id, caption);
	}

	default TextComponent createText(int id, String caption) {
		return createTextComponent(caption, id);
	}

	default TextComponent createStringLabel(String caption, int id) {
		return createTextComponent(caption, id);
	}

	default ValueEditor createTextBox(int id, String text) {
		return createStringWidget(id, text);
	}

	default ValueEditor createValueEditor(int id, String text) {
		return createStringWidget(id, text);
	}

	default ByteValueItem createByteItem(int id, String text, byte status) {
		return createByteWidget(id, text, status);
	}

	default ByteValueItem createChoice(int id, String text, byte status) {
		return createByteWidget(id, text, status);
	}

	default ByteValueItem createImageItem(int id, String text, byte status) {
		return createByteWidget(id, text, status);
	}

	// fields
	default TextField createInputField(String baseName, String imageName, int width, int lenLimit, String widgetId, int size) {
		return createTextWidget(baseName, imageName, width, lenLimit, widgetId, size);
	}

	default TextField createIndexedTextWidget(String baseName, String imageName, int width, int lenLimit, int size, String widgetId, boolean allowSpaces, int id) {
		return createTextWidget(baseName, imageName, width, lenLimit, size, widgetId, allowSpaces, id);
	}

	default ItemContainer createItemContainer(int id, Hashtable colors, String caption, String caption2, int id2) {
		return createNamedWidget(id, colors, caption, caption2, id2);
	}

	default ItemContainer createInputWidget(int id, Hashtable colors, String caption, String caption2, int id2) {
		return createNamedWidget(id, colors, caption, caption2, id2);
	}

	// list items (TextMenuItem) and lists
	default ExtendedItem createListItem(int id, String caption, Display2 inactive, Display2 active) {
		return (ExtendedItem) createTreeNode(id, caption, inactive, active);
	}

	default ExtendedItem createLineItem(int id, String caption, Display2 inactive, Display2 active) {
		return (ExtendedItem) createTreeNode(id, caption, inactive, active);
	}

	default ExtendedItem createExtendedItem(int id, String caption, Display2 inactive, Display2 active) {
		return (ExtendedItem) createTreeNode(id, caption, inactive, active);
	}

	default ExtendedItem createDetailItem(int id, String caption, Display2 inactive, Display2 active) {
		return (ExtendedItem) createTreeNode(id, caption, inactive, active);
	}

	default ExtendedItem createTextIconWidget(int id, String caption, Display2 inactive, Display2 active) {
		return (ExtendedItem) createTreeNode(id, caption, inactive, active);
	}

	default TreeNode createLabelItem(int id, String caption, Display2 inactive, Display2 active) {
		return createTreeNode(id, caption, inactive, active);
	}

	default TreeNode createNodeWidget(int id, String caption, Display2 inactive, Display2 active) {
		return createTreeNode(id, caption, inactive, active);
	}

	default EditableItem createListItem(int id, String caption, boolean refresher) {
		return createToggleWidget(id, caption, refresher);
	}

	default EditableItem createCheckItem(int id, String caption, boolean refresher) {
		return createToggleWidget(id, caption, refresher);
	}

	default EditableItem createToggleItem(int id, String caption, boolean refresher) {
		return createToggleWidget(id, caption, refresher);
	}

	default Tree createListItem(int id, boolean lineControl, boolean borders) {
		return createTree(id, lineControl, borders);
	}

	default Tree createOptionWidget(int id, boolean lineControl, boolean borders) {
		return createTree(id, lineControl, borders);
	}

	default Tree createSizedWidget(int level, int rows, boolean exclusive) {
		return createTree(level, rows, exclusive);
	}

	// map and traffic widgets
	default Component createRouteMap(int markForShow, TrafficSegment segment) {
		return createTrafficWidget(markForShow, segment);
	}

	default ExtendedItem createWidgetA(int id, Display2 origin, Display2 target) {
		return createIconPairWidget(id, origin, target);
	}

	default ImageHolder createImageWidget(int id, Display2 image) {
		return createImageHolder(id, image);
	}

	// images: id, type and the store they are read from
	default Display2 createDisplayArea(int id, int type, ResourceStore store) {
		return createDisplay(id, type, store);
	}

	default Display2 createResourceWidget(int id, int type, ResourceStore store) {
		return createDisplay(id, type, store);
	}

	default Display2 createSizedWidget(int id, int type, ResourceStore store) {
		return createDisplay(id, type, store);
	}

	default Display2 createScreen(int id, int type, ResourceStore store) {
		return createDisplay(id, type, store);
	}

	default Display2 createImageWidget(int id, int type, ResourceStore store) {
		return createDisplay(id, type, store);
	}

	default Display2 createWidgetA(int id, int type, ResourceStore store) {
		return createDisplay(id, type, store);
	}

	default Display2 getIconImage(int id) {
		return createDisplay(id, 0, getResources());
	}

	/**
	 * The image ids stored for a turn type and size, as createRangeValues gives them.
	 */
	default int[] getTurnIconIds(int type, int size) {
		return createRangeValues(type, size);
	}

	/**
	 * The page strings as the resource store gives them: resolve turns their backslash escapes
	 * (unicode, tab, newline, ...) into characters before they are localized; null stays null.
	 */
	interface StringTable {
		String lookup(String text);

		default String getString(String text) {
			return lookup(text);
		}
	}

	default StringTable getStringTable() {
		return text -> text == null ? null : getResources().unescape(text);
	}

	default StringTable getStringProvider() {
		return getStringTable();
	}

	/** The activity's stack of screens (getItemList builds it). */
	default ScreenStack getScreenStack() {
		return (ScreenStack) getItemList();
	}

	default com.fenvovel.framework.ui.ItemList getStackScreen() {
		return getItemList();
	}

	// the resource store the images are read from
	default ResourceStore getContext() {
		return getResources();
	}

	default ResourceStore getImageResources() {
		return getResources();
	}

	default ResourceStore getImageType() {
		return getResources();
	}

	default ResourceStore getLayoutDisplay() {
		return getResources();
	}

	default ResourceStore getDefaultStyle() {
		return getResources();
	}

	default ResourceStore getDisplay() {
		return getResources();
	}

	default ResourceStore createCanvas() {
		return getResources();
	}

	// fonts
	default TextRenderer createTextRenderer(int fontId) {
		return createRenderer(fontId);
	}

	default TextRenderer createTextRenderer(int fontId, int fontSize) {
		return createRendererSized(fontId, fontSize);
	}

	default TextRenderer createBackgroundRenderer(int fontId) {
		return createRenderer(fontId);
	}

	default Painter getPanelBackground() {
		return getScreenInfo();
	}

	// screen size
	default int getCanvasWidth() {
		return getDeviceScreenWidth();
	}

	default int getCanvasHeight() {
		return getScreenHeight();
	}

	default int getScreenWidth() {
		return getDeviceScreenWidth();
	}

	default int getContentHeight() {
		return getScreenHeight();
	}

	default boolean isLandscape() {
		return getDeviceScreenWidth() > getScreenHeight();
	}

	/**
	 * Builds the table of font styles and their text sizes (UiFactory2's).
	 */
	void initFontTable();
}
