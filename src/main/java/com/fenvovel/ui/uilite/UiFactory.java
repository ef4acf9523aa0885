package com.fenvovel.ui.uilite;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.traffic.TrafficSegment;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.ui.Viewport;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.ComponentGroup;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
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

	Viewport createViewport(int id, MapView obj, Component parent);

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

	int getWidth4();

	int getHeight4();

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
}
