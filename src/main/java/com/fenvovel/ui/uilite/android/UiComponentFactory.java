/*
 * Builds the Android widgets, fonts and scaled bitmaps behind the UiFactory interfaces, mostly by
 * handing the caller's arguments, the Android context and this factory to a concrete view class.
 * The constructor fills two lookup tables that later calls read: dataStore holds range entries
 * written through ResultCache and read back by createRangeValues, and defaultValues maps string
 * ids to "0" and is given to every ImageItem that createDisplay builds. The element cache starts
 * empty and is filled lazily with one renderer per integer id by getOrCreateElement and
 * createFontForStyle. Font sizes are offsets from the static ElementFactory.defaultStyle, which
 * initFontTable sets from the screen size class, so a font keeps the size it had when it was first
 * cached. release empties and drops all three stores, releasing any BitmapFont first.
 */
package com.fenvovel.ui.uilite.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Build;

import com.fenvovel.app.ScreenRegistry;
import com.fenvovel.app.android.LayoutSizeProvider;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.trace.TraceLogger;
import com.fenvovel.framework.trace.TraceTarget;
import com.fenvovel.framework.traffic.TrafficSegment;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.Viewport;
import com.fenvovel.framework.ui.android.Callback;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.ComponentGroup;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.Item;
import com.fenvovel.framework.uilite.ItemListener;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Menu2;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Painter;
import com.fenvovel.framework.uilite.Slider;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.TreeNode;
import com.fenvovel.framework.uilite.Widget;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.module.AppSettings;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.ByteValueItem;
import com.fenvovel.ui.uilite.ContentPanel;
import com.fenvovel.ui.uilite.CounterEditor;
import com.fenvovel.ui.uilite.EditableItem;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.ExtendedItem;
import com.fenvovel.ui.uilite.ItemArrayProvider;
import com.fenvovel.ui.uilite.ItemContainer;
import com.fenvovel.ui.uilite.KeyCodes;
import com.fenvovel.ui.uilite.LabelHandler;
import com.fenvovel.ui.uilite.LabelledEditor;
import com.fenvovel.ui.uilite.ListFrame;
import com.fenvovel.ui.uilite.ListItemManager;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.MapViewScreen;
import com.fenvovel.ui.uilite.MenuItemBox;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.NinePatchPainter;
import com.fenvovel.ui.uilite.ProgressView;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.SelectableItem;
import com.fenvovel.ui.uilite.SelectableTextItem;
import com.fenvovel.ui.uilite.StopListener;
import com.fenvovel.ui.uilite.StyleSpec;
import com.fenvovel.ui.uilite.TableSource;
import com.fenvovel.ui.uilite.TypefaceMetrics;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.UiFactory2;
import com.fenvovel.ui.uilite.UiHelperProvider;
import com.fenvovel.ui.uilite.ValueEditor;
import com.fenvovel.ui.uilite.android.browser.BrowserContainer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Creates the Android implementations of the UI widgets.
 */
public final class UiComponentFactory 
	extends UiFactory2
	implements UiFactory, AndroidImageFactory {

	/**
	 * Keys are decimal id strings, and every value is "0"; the same table instance is passed to
	 * each ImageItem created by createDisplay.
	 */
	private Hashtable defaultValues = new Hashtable();
	
	/**
	 * Holds the CacheEntry records written by the ResultCache in the constructor;
	 * createRangeValues is the only reader here, and release clears and nulls it.
	 */
	private ObjectStore dataStore;
	/**
	 * Renderer cache keyed by Integer id, shared with the superclass because the same store is
	 * passed to super; createFullTextWidgetB sets it to null for a moment so that a font built at
	 * a different size is not cached.
	 */
	private ObjectStore elementCache;
	/**
	 * Passed to BitmapFont.create when a bitmap font is built; release clears and nulls it.
	 */
	private ObjectStore resourceCache;
	
	/**
	 * Queue for postCallback; when it is null, posted callbacks are dropped without running.
	 */
	private ThreadManager threadQueue;
	
	
	public UiComponentFactory(
		TaskScheduler scheduler, 
		UiHelperProvider helper,
		TraceLogger logger,
		TraceTarget traceTarget,
		ObjectStore obStore,
		ObjectStore elementStore,
		ObjectStore resourceStore,
		BitOps bitOps,
		Context context,
		ThreadManager queue) 
	{
		// elementStore goes to the superclass as well as to elementCache, so both layers read and
		// write one renderer cache.
		super(scheduler, helper, logger, traceTarget, elementStore, bitOps, context);
		
		this.dataStore = obStore;
		this.elementCache = elementStore;
		this.resourceCache = resourceStore;
		
		this.threadQueue = queue;
		
		
		// Make menu support
		MenuKeyHandler keyHandler = new MenuKeyHandler();
		// Menu key handling is wired only when the context is an Activity; any other context gets
		// no key handler.
		if(context instanceof Activity) {
			keyHandler.attach(this, (Activity)context);
		}
				
		// Init cache
		ResultCache cache = new ResultCache();
		// Every put below writes into dataStore through this helper. The entries come in three
		// groups, with second argument 1, 2 and 3, and each group repeats the same first
		// arguments.
		cache.cache = dataStore;
		cache.put(0, 1, 103, 0);
		cache.put(1, 1, 104, 0);
		cache.put(2, 1, 102, 0);
		cache.put(3, 1, 101, 0);
		cache.put(4, 1, 106, 0);
		
		cache.put(50, 1, 120, 0);
		cache.put(5, 1, 117, 0);
		cache.put(6, 1, 118, 0);
		cache.put(7, 1, 119, 0);
		
		cache.put( 8, 1, -8, 0);
		cache.put( 9, 1, -9, 0);
		
		cache.put(10, 1, 115, 0);
		cache.put(11, 1, 109, 0);
		cache.put(12, 1, 114, 0);
		cache.put(13, 1, 110, 0);
		
		cache.put(14, 1, 115, 0);
		cache.put(15, 1, 109, 0);
		
		cache.put(16, 1, -16, 0);
		cache.put(17, 1, 105, 0);
		cache.put(18, 1, 116, 0);
		cache.put(19, 1, 107, 0);
		cache.put(20, 1, 111, 0);
		
		cache.put(21, 1, 112, 0);
		
		cache.put(51, 1, 121, 0);
		
		cache.put(52, 1, 122, 0);

		cache.put(22, 1, -22, 0);
		cache.put(23, 1, -23, 0);
		cache.put(24, 1, -24, 0);
		cache.put(25, 1, -25, 0);
		
		cache.put(26, 1, 113, 0);
		cache.put(27, 1, 108, 0);
		cache.put(28, 1, 123, 0);
		
		// Second group: the same first arguments as above, with second argument 2.
		cache.put(0, 2, 133, 0);
		cache.put(1, 2, 134, 0);
		cache.put(2, 2, 132, 0);
		cache.put(3, 2, 131, 0);
		cache.put(4, 2, 136, 0);
		
		cache.put(50, 2, 150, 0);
		cache.put(5, 2, 147, 0);
		cache.put(6, 2, 148, 0);
		cache.put(7, 2, 149, 0);
		
		cache.put( 8, 2, -8, 0);
		cache.put( 9, 2, -9, 0);

		cache.put(10, 2, 145, 0);
		cache.put(11, 2, 139, 0);
		cache.put(12, 2, 144, 0);
		cache.put(13, 2, 140, 0);
		
		cache.put(14, 2, 145, 0);
		cache.put(15, 2, 139, 0);
		
		cache.put(16, 2, -16, 0);
		cache.put(17, 2, 135, 0);
		cache.put(18, 2, 146, 0);
		cache.put(19, 2, 137, 0);
		cache.put(20, 2, 141, 0);
		
		cache.put(21, 2, 142, 0);
		
		cache.put(51, 2, 151, 0);
		
		cache.put(52, 2, 152, 0);

		cache.put(22, 2, -22, 0);
		cache.put(23, 2, -23, 0);
		cache.put(24, 2, -24, 0);
		cache.put(25, 2, -25, 0);
		
		cache.put(26, 2, 143, 0);
		cache.put(27, 2, 138, 0);
		cache.put(28, 2, 153, 0);


		// Third group, with second argument 3; it is the only group that also has an entry for 29.
		cache.put(0, 3, 163, 0);
		cache.put(1, 3, 164, 0);
		cache.put(2, 3, 162, 0);
		cache.put(3, 3, 161, 0);
		cache.put(4, 3, 166, 0);
		
		cache.put(50, 3, 180, 0);
		cache.put(5, 3, 177, 0);
		cache.put(6, 3, 178, 0);
		cache.put(7, 3, 179, 0);
		
		cache.put( 8, 3, -8, 0);
		cache.put( 9, 3, -9, 0);

		cache.put(10, 3, 175, 0);
		cache.put(11, 3, 169, 0);
		cache.put(12, 3, 174, 0);
		cache.put(13, 3, 170, 0);
		
		cache.put(14, 3, 175, 0);
		cache.put(15, 3, 169, 0);
		
		cache.put(16, 3, -16, 0);
		cache.put(17, 3, 165, 0);
		cache.put(18, 3, 176, 0);
		cache.put(19, 3, 167, 0);
		cache.put(20, 3, 171, 0);
		
		cache.put(21, 3, 172, 0);
		
		cache.put(51, 3, 181, 0);
		
		cache.put(52, 3, 182, 0);

		cache.put(22, 3, -22, 0);
		cache.put(23, 3, -23, 0);
		cache.put(24, 3, -24, 0);
		cache.put(25, 3, -25, 0);
		
		cache.put(26, 3, 173, 0);
		cache.put(27, 3, 168, 0);
		cache.put(28, 3, 183, 0);
		
		cache.put(29, 3, -1, 0);
		
		
		// Every default is the string "0", so the lookup keys here must be decimal strings.
		this.defaultValues.put("11", "0");
		this.defaultValues.put("12", "0");
		
		this.defaultValues.put("200", "0");
		this.defaultValues.put("201", "0");
		
		this.defaultValues.put("11368", "0");
		this.defaultValues.put("11369", "0");
		
		this.defaultValues.put("650", "0");
		this.defaultValues.put("651", "0");
		this.defaultValues.put("652", "0");
		
		this.defaultValues.put("11401", "0");
		this.defaultValues.put("11405", "0");
		this.defaultValues.put("11406", "0");
		this.defaultValues.put("11407", "0");
		this.defaultValues.put("10604", "0");
		this.defaultValues.put("10605", "0");
		this.defaultValues.put("10606", "0");
		this.defaultValues.put("10615", "0");
		this.defaultValues.put("10616", "0");
		this.defaultValues.put("10617", "0");
		this.defaultValues.put("11408", "0");
		this.defaultValues.put("11409", "0");
		this.defaultValues.put("11410", "0");
		this.defaultValues.put("11411", "0");
		this.defaultValues.put("11412", "0");
		this.defaultValues.put("11413", "0");
		this.defaultValues.put("11414", "0");
		this.defaultValues.put("11415", "0");
		this.defaultValues.put("11417", "0");
		this.defaultValues.put("11416", "0");
		this.defaultValues.put("11419", "0");
		this.defaultValues.put("11418", "0");

		this.defaultValues.put("10900", "0");
		this.defaultValues.put("10901", "0");
		this.defaultValues.put("10802", "0");
		this.defaultValues.put("265", "0");
		
		this.defaultValues.put("1", "0");
		this.defaultValues.put("2", "0");
		this.defaultValues.put("3", "0");
		this.defaultValues.put("4", "0");
		this.defaultValues.put("5", "0");

		this.defaultValues.put("10800", "0");
		
		this.defaultValues.put("11508", "0");
		this.defaultValues.put("11509", "0");
		
		this.defaultValues.put("10874", "0");
		this.defaultValues.put("10875", "0");
		this.defaultValues.put("10875", "0");
		
		// Appending an empty string turns each int constant into the same decimal string form as
		// the literal keys above.
		this.defaultValues.put(KeyCodes.STATE_PRIMARY + "", "0");
		this.defaultValues.put(KeyCodes.STATE_SECONDARY + "", "0");
		
		this.defaultValues.put(KeyCodes.STATE_UP + "", "0");
		this.defaultValues.put(KeyCodes.STATE_DOWN + "", "0");
		
		this.defaultValues.put(KeyCodes.STATE_TOP + "", "0");
		this.defaultValues.put(KeyCodes.STATE_BOTTOM + "", "0");
		this.defaultValues.put(KeyCodes.STATE_LEFT + "", "0");
		this.defaultValues.put(KeyCodes.STATE_RIGHT + "", "0");
		
		this.defaultValues.put(KeyCodes.STATE_SELECTED + "", "0");
		this.defaultValues.put(KeyCodes.STATE_FOCUSED + "", "0");
		this.defaultValues.put(KeyCodes.STATE_PRESSED + "", "0");
	}
	
	/**
	 * Returns a bitmap font for an id, first from the element cache, otherwise built from a
	 * resource id chosen by the switch below. Ids with no case give null and nothing is cached. If
	 * building throws, the exception is swallowed, null is returned and nothing is cached, so the
	 * next call tries again. In this class only createRenderer calls it, and only for id 14, which
	 * maps to resource 511.
	 */
	private TextRenderer getOrCreateElement(int id) {
		TextRenderer result = null;
		Integer key = new Integer(id);
		
		// elementCache is null after release or during the swap in createFullTextWidgetB; then
		// nothing is looked up or stored, and each call builds a fresh font.
		if(this.elementCache != null) {
			result = (TextRenderer) this.elementCache.get(key);
		}
		
        if (result == null) {
			int resId = -1;
		
			switch(id) {
			case 1:
				resId = 500;
				break;
				
			case 2:
				resId = 503;
				break;
		
			case 4:
				resId = 501;
				break;
			
			case 5:
				resId = 504;
				break;
	
			case 7:
				resId = 502;
				break;
	
			case 8:
				resId = 505;
				break;
	
			case 11:
				resId = 506;
				break;
	
			case 12:
				resId = 509;
		    	break;
	    	
			case 13:
				resId = 510;
		    	break;
		    	
			case 14:
				resId = 511;
		    	break;
			}
		
			// An id missing from the switch, for example 3, leaves resId at -1 and the method
			// returns null.
			if(resId == -1) {
				result = null;
			}
			else {
				try
				{
					result = BitmapFont.create(resId, 
						resourceCache, getResources(), this, context);
					if(this.elementCache != null) {
						// A font is stored only after it is built successfully, so a cache entry
						// is never null.
						this.elementCache.put(key, result);
					}
				}
				catch(Exception exc) {}
			}
		}
		
		return result;
	}

	
	/**
	 * Id 14 takes the bitmap-font path and every other id takes createFontForStyle. Both use the
	 * same element cache keyed by the plain id, so each id holds one renderer whichever path built
	 * it. If the bitmap font cannot be built, id 14 returns null rather than falling back.
	 */
	@Override
	public final TextRenderer createRenderer(int id) {
		TextRenderer res = null;
		switch(id) {
			case 14:
				res = getOrCreateElement(id);
				break;
				
			default:
				res = createFontForStyle(id);
		}
		
		return res;
	}
	
	@Override
	public final Display2 createDisplay(int contentId, int type, ResourceStore resStore) {
		// Every display receives the inherited dataCache and the shared defaultValues table; the
		// table is shared, not copied.
		return new ImageItem(contentId, type, this, resStore, this.dataCache, this.defaultValues);
	}
	
	@Override
	public final Viewport createViewport(int id, MapView mapView) {
		return new DefaultPanel(-1, this.context, this, mapView);
	}
	
	@Override
	public final Viewport createViewport(
		int id, MapView mapView, Component parent) 
	{
		return new DefaultPanel(-1, this.context, this, mapView, parent);
	}
	
	@Override
	public final ComponentGroup createTrafficWidget(
		int markForShow, TrafficSegment segment) 
	{ 
		return new TrafficBarView(0, segment, this.context, this);
	}
	
	@Override
	public final Component createHashWidget(
		int id, Hashtable data) 
	{
		return new ContainerItem(0, data, this.context, this);
	}
	
	@Override
	public final Container createStyledWidget(
		Component comp, StyleSpec spec, Toolkit toolkit) 
	{
		return new FormRowView(comp, spec, this.context, toolkit);
	}

	@Override
	public final ImageHolder createImageHolder(int id, Display2 display) {
		return new UiLiteView(id, display, null, this.context, this);
	}
	
	@Override
	public final TextComponent createTextComponent(String text, int widgetId) {
		// Delegates to createHeaderWidget, so the result also gets the editor look and feel.
		return createHeaderWidget(widgetId, text);
	}
	
	@Override
	public final Tree createTree(
		int level, int rows, boolean exclusive) {
		
		return new PagedList(0, 10, false, context, this);  
	}
	
	@Override
	public final Tree createTree(int id, 
		boolean lineControl, boolean borders) {
		
		return new SelectableListView(
			id, this.context, this, lineControl, borders);
	}
	
	@Override
	public final TreeNode createTreeNode(
		int id, String caption, Display2 inactive, Display2 active) {
		
		return new TextMenuItem(id, caption, this.context, this, inactive, active);
	}
	
	@Override
	public final Model createModel(int alwaysShow, boolean b) {
		// Goes through createSwitchWidget with isDefault fixed to true, so the model is a
		// SoftKeyBar.
		return createSwitchWidget(alwaysShow, true);
	}
	
	@Override
	public final com.fenvovel.framework.uilite.TextField createDataWidget(
		int id, Hashtable lnf, 
		DataBuffer dataBuffer, String str, DataFactory dataFactory) 
	{
		return new FilterableListView(
			0, null, this.context, this, null, dataBuffer, str, dataFactory);
	}
	
	@Override
	public final com.fenvovel.framework.uilite.TextField createTextWidget(
		String baseName, String imageName, int width, int lenLimit,
		int size, String text, boolean allowSpaces) 
	{
		// Delegates to the eight-argument overload with id -1.
		return createTextWidget(baseName, imageName, width, 
			lenLimit, size, text, allowSpaces, -1);
	}
	
	@Override
	public final com.fenvovel.framework.uilite.TextField createTextWidget(
		String baseName, String imageName, int width, int lenLimit,
		int size, String widgetId, boolean allowSpaces, int id)
	{
		// The TextField takes widgetId before size, which differs from this method's parameter
		// order. The caller receives the wrapping TextFieldContainer, not the field itself.
		TextField item = new TextField(
			baseName, imageName, width, lenLimit, widgetId, size, id, this.context, this);
		return new TextFieldContainer(size, null, this.context, this, item);
	}
	
	@Override
	public final com.fenvovel.framework.uilite.TextField createTextWidget(
		String baseName, String imageName, int width, int lenLimit,
		String widgetId, int size) 
	{
		// Same wrapping as above, with id fixed at -1.
		TextField item = new TextField(
			baseName, imageName, width, lenLimit, widgetId, size, -1, this.context, this);
		return new TextFieldContainer(size, null, this.context, this, item);
	}
	
	@Override
	public final Item createItem(int id, String text, boolean mark, ItemListener listener, Component parent) { 
		return new SelectableItemView(id, context, this, text, false, listener, parent);
	}
	
	@Override
	public final ItemArrayProvider createIconsWidget(int id, Display2[] matrixProvider) {
		// Receives the inherited threadManager, not the threadQueue used by postCallback.
		return new SuggestPanel(id, this.threadManager, matrixProvider, this.context, this);
	}
	
	@Override
	public final EditableItem createToggleWidget(int id, String caption, boolean refresher) {
		return new OneBoxResultsView(id, caption, this.context, this, refresher);
	}
	
	@Override
	public final ListItemManager createFullTextWidget(
		String baseName, String imageName, int width, int lenLimit,
		int size, String widgetId, boolean allowSpaces, int spinnerMinVal, int id) 
	{
		// The AutoCompleteField is wrapped in a SearchInputField, and only the wrapper is
		// returned.
		AutoCompleteField field = new AutoCompleteField(baseName, imageName, 
			width, lenLimit, 0, widgetId, 0, allowSpaces, spinnerMinVal, 
			this.context, this);
			
		return new SearchInputField(0, null, this.context, this, field);
	}

	@Override
	public final ItemContainer createNamedWidget(
		int id, Hashtable colors, String caption, String caption2, int id2) 
	{
		return new SearchableList(id, caption, caption2, null, this.context, this);
	}
	
	@Override
	public final ByteValueItem createByteWidget(int id, String text, byte status) { 
		// The label uses renderer id 4 from createRenderer, so it shares the cached font for that
		// id.
		TypedItem label = new TypedItem(id, text, (byte)0, this.context, this);
		label.setFont(createRenderer(4));
		label.setColors(-16770817, 16777215);
		label.setHighlightColors(-1, -16776961);
		label.setBounds(4, 4, 1, 1);
		// The value passed to setHeight is the rendered width of the text plus the left padding
		// plus getHeight2, so it grows with the caption. For example, width 50, padding 3 and
		// getHeight2 10 give 63.
		label.setHeight(
			label.getBorder().stringWidth(text)
			+ label.getPaddingLeft() + label.getHeight2());
		
		return label;
	}
	
	@Override
	public final ExtendedItem createIconPairWidget(
		int id, Display2 origin, Display2 target) 
	{
		return new RestaurantCell(0, this.context, this, origin, target);
	}
	
	@Override
	public final MenuItemBox createPopupWidget(int id, String message, EventFilter filter) {
		return new ChoiceDialog(id, this.context, message, filter, this);
	}
	
	@Override
	public final StopListener createAudioWidget(int id, AudioHost host) {
		return new MapTrackingScreen(0, null, this.context, host, this);
	}
	
	@Override
	public final ValueEditor createStringWidget(int fillInd, String output) {
		// Uses renderer id 5, which createFontForStyle builds bold at defaultStyle + 16.
		return new TextItem(fillInd, output, createRenderer(5), 
			true, this.context, this);
	}
	
	@Override
	public final LabelledEditor createCountedWidget(int id, String caption, int lenLimit) {
		TextAreaItem res = new TextAreaItem(id, caption, this.context, this);
		res.setLocation(-1, -1);
		
		return res;
	}

	@Override
	public final CounterEditor createSimpleCounter(
		String baseName, String imageName, int minVal) 
	{
		return new TimePicker(0, this.context, this);
	}
	
	@Override
	public final TableSource createFlagWidget(boolean byRows, Toolkit owner) {
		return new FormTableView(false, this.context, owner);
	}
	
	@Override
	public final void postCallback(Callback callback) {
		// The callback is wrapped in a CancelableTask and queued; it runs later on the queue's
		// thread, not during this call.
		if(this.threadQueue != null) {
			CancelableTask task = new CancelableTask(this, callback);
			this.threadQueue.addJob(task);
		}	
	}
	
	@Override
	public final int getDeviceScreenWidth() {
		// Both screen dimensions come from the ScreenHelper singleton, not from the context.
		return ScreenHelper.getInstance().getScreenWidth();
	}
	
	@Override
	public final int getScreenHeight() {
		return ScreenHelper.getInstance().getScreenHeight();
	}
	
	@Override
	public final Painter getScreenInfo() {
		// Each call returns a new painter bound to this factory.
		return new NinePatchPainter(this);
	}
	
	@Override
	public final Container createTableWidget(int id, Hashtable colors) { 
		return new ContentPanel(0, colors, this.context, this);
	}
	
	@Override
	public final Widget createLabelWidget(int id, String caption, int id2) {
		return new IconItem(0, -1, caption, this.context, this);
	}
	
	@Override
	public final ListItemManager createFullTextWidgetB(
		String baseName, String imageName, int width, int lenLimit,
		int size, String widgetId, boolean allowSpaces, int spinnerMinVal, int id) 
	{
		// Builds a SearchBox inside a SearchPopupView. For three region values the field font is
		// then chosen by screen size class: classes 14 and 13 get a font built at a temporarily
		// changed defaultStyle, and classes 12 and 11 take the normal renderer for id 3. Other
		// regions and other classes keep the field's own font.
		SearchBox field = new SearchBox(baseName, imageName, 
			width, lenLimit, 0, widgetId, 0, allowSpaces, spinnerMinVal, 
			5, this.context, this);
		
		SearchPopupView res = new SearchPopupView(0, null, this.context, this, field);
		
		if("Rogers".equalsIgnoreCase(AppSettings.getInstance().region) || 
				"Fido".equalsIgnoreCase(AppSettings.getInstance().region) ||
				"BellMob".equalsIgnoreCase(AppSettings.getInstance().region)) {
			// The font id is swapped only while createRenderer runs. The element cache is
			// detached meanwhile, so the smaller font (8 + 16 = 24 for id 4) is built fresh for
			// this field and never cached under the shared id.
			if(FontSizeProvider.getInstance().getScreenSizeClass() == 14) {
				// The saved style and store must be put back before any other font is built;
				// otherwise later fonts would use the swapped size or miss the cache.
				int defSizeIndex = ElementFactory.defaultStyle;
				ObjectStore store = this.elementCache;
				this.elementCache = null;
				ElementFactory.defaultStyle = 8;
				field.setFont(createRenderer(4));
				ElementFactory.defaultStyle = defSizeIndex;
				this.elementCache = store;
			}
			else if(FontSizeProvider.getInstance().getScreenSizeClass() == 13) {
				// Same swap with defaultStyle 6 and renderer id 3, which falls in the +14 group: 6
				// + 14 = 20, built uncached.
				int defSizeIndex = ElementFactory.defaultStyle;
				ObjectStore store = this.elementCache;
				this.elementCache = null;
				ElementFactory.defaultStyle = 6;
				field.setFont(createRenderer(3));
				ElementFactory.defaultStyle = defSizeIndex;
				this.elementCache = store;
			}
			else if(FontSizeProvider.getInstance().getScreenSizeClass() == 12) {
				// No swap here, so the cached id-3 font is used. With class 12, initFontTable set
				// defaultStyle to 4, so a freshly built font would be 4 + 14 = 18.
				field.setFont(createRenderer(3));
			}
			else if(FontSizeProvider.getInstance().getScreenSizeClass() == 11) {
				// initFontTable leaves defaultStyle unchanged for class 11, so this font uses
				// whatever value defaultStyle already held.
				field.setFont(createRenderer(3));
			}
		}
		
		return res;
	}
	
	@Override
	public final BoundedItem createTitledWidget(int id, String message) {
		return new ButtonView(id, message, this.context, this);
	}
	
	@Override
	public final SelectableItem createMenuWidget(int id, String message, EventFilter filter) {
		// The dialog height comes from the width of display 13. If that width is 0 or less, for
		// example when the image does not load, a fixed 340 is used.
		ButtonDialog res = new ButtonDialog(id, message, filter, this.context, this);

		Display2 screen = createDisplay(13, 0, getResources());

		if(screen.getWidth() > 0) {
			((Container)res).setHeight(screen.getWidth());
		}
		else {
			((Container)res).setHeight(340);
		}
		
		return res;
	}
	
	@Override
	public final ScrollableText createSwitchWidget(int id, boolean isDefault) {
		// Each call asks the look-and-feel factory for the generic look and passes it in.
		return new SoftKeyBar(id, isDefault,
				getLnfFactory().getGenericLook(this), this.context, this);
	}

	/**
	 * Decodes the bytes into a bitmap, builds a scale matrix, then crops and scales in a single
	 * createBitmap call. Ids whose remainder modulo 100 is 12 (such as 12 or 112) skip scaling, so
	 * the matrix stays the identity. A negative id such as -12 has remainder -12 and is still
	 * scaled.
	 */
	public final Object scaleBitmap(byte[] buffer, int interfaceId) {
		Bitmap result = null;
		
		ScreenHelper.getInstance();
		Bitmap object = ScreenHelper.decodeBitmap(buffer, interfaceId + "");
		
		// Scale
		Matrix matrix = new Matrix();

		float factor = 0;
		int wForDpad = 0;
		float widthFactor = 0;
		float heightFactor = 0;
		
		int imageWidth = object.getWidth();
		
		// The target width is read from getPaddingBottom and is compared against screen sizes in
		// the crop step below.
		int requiredWidth = FontSizeProvider.getInstance().getPaddingBottom();
		if(interfaceId % 100 != 12) {
			// For one region and device pair, wForDpad marks that fixed non-uniform factors may
			// replace the width-based scale.
			if("cingular".equalsIgnoreCase(AppSettings.getInstance().region)) {
				FontSizeProvider.getInstance();
				if(Build.DEVICE.equals("chacha")) {
					wForDpad = 1; widthFactor = 0.57f; heightFactor = 0.59f;
				}
			}
				
			// A second region and device pair gets its own fixed factors in the same way.
			if("SprintPCS".equalsIgnoreCase(AppSettings.getInstance().region) 
					|| "sprint".equalsIgnoreCase(AppSettings.getInstance().region)) {
				FontSizeProvider.getInstance();
				if(Build.DEVICE.equals("hwm650")) {
					wForDpad = 1; widthFactor = 0.39f; heightFactor = 0.45f;
				}
			}
			
			// Make scaling
			factor = requiredWidth / (float)imageWidth;
			
			// The fixed factors apply only in landscape (height less than width), at size class 11
			// or below, and when a device override was set. Otherwise the uniform factor is used.
			if(FontSizeProvider.getInstance().getScreenHeight() < 
					FontSizeProvider.getInstance().getScreenWidth() &&
					FontSizeProvider.getInstance().getScreenSizeClass() <= 11 && wForDpad != 0) {
				matrix.postScale(widthFactor, heightFactor);
			}
			else if(object.getHeight() * factor > FontSizeProvider.getInstance().
					getScreenHeight() * 0.56f 
					&& !"T-Mobile".equalsIgnoreCase(AppSettings.getInstance().region)) {
				// Prevent image too big
				factor = FontSizeProvider.getInstance().getScreenHeight() * 0.56f / object.getHeight();
				matrix.postScale(factor, factor);
			}
			else {
				matrix.postScale(factor, factor);
			}
		}
		
		// Crop the borders
		int leftBits = 0;
		int topBits = 0;
		
		// The crops apply only when the width and height pair matches one of the listed sizes
		// exactly; any other size leaves both crops at 0.
		requiredWidth = FontSizeProvider.getInstance().getPaddingBottom();
		int requiredHeight = FontSizeProvider.getInstance().getPaddingTop();
		
		// The top crop matches the portrait id (offset + 12), while the left crop below matches the bare id 12.
		if(interfaceId == LayoutSizeProvider.idleTimeoutMs + 12) {
			if(requiredWidth == 320 && requiredHeight == 480) {
				topBits = 100;
			}
			else if((requiredWidth == 600 && requiredHeight == 800)
					|| (requiredWidth == 240 && requiredHeight == 320)) {
				topBits = 140;
			}
		}	
		
		requiredWidth = FontSizeProvider.getInstance().getPaddingBottom();
		requiredHeight = FontSizeProvider.getInstance().getPaddingTop();
		
		if(interfaceId == 12
				&& ((requiredWidth == 600 && requiredHeight == 800)
					|| (requiredWidth == 240 && requiredHeight == 320))) {
			// Cuts 90 pixels from both the left and the right side.
			leftBits = 90;
		}
		
		// Crops leftBits from each side and topBits from top and bottom, then applies the matrix
		// with filtering. The source must be wider than 2 * leftBits and taller than 2 * topBits,
		// or Android's createBitmap throws; for example, width 600 with leftBits 90 leaves 420.
		result = Bitmap.createBitmap(object, leftBits, topBits, object.getWidth() - 2 * leftBits, 
				object.getHeight() - 2 * topBits, matrix, true);
		
		return result;
	}
	
	@Override
	public final Slider createProgressWidget(int id, Hashtable colors) {
		// The slider's x position comes from the height of display 10851, which is built fresh
		// through createDisplay on each call.
		Slider res = new ProgressView(0, colors, this.context, this, this.threadManager);
		res.setLookAndFeel(getLnfFactory().getBorderLook(this));
		res.setX(createDisplay(10851, 
				0, getResources()).getHeight());
		
		return res;
	}
	
	@Override
	public final NamedItem createHeaderWidget(int id, String caption) {
		NamedItem res = new TextFieldItem(caption, id, this.context, this);
		// Header widgets use the editor look; createTextComponent relies on this method.
		res.setLookAndFeel(getLnfFactory().getEditorLook(this));

		return res;
	}

	@Override
	public final ScrollableText createCheckWidget(int id, boolean isDefault) {
		return createSwitchWidget(id, isDefault);
	}
	
	@Override
	public final Menu2 createItemList(int id) {
		// The list always gets id 0 and the field look.
		return new ItemList(0,
				getLnfFactory().getFieldLook(this), this.context, this);
	}
	
	@Override
	public final NamedItem createFooterWidget(int id, String caption) {
		NamedItem res = new TextFieldItem(caption, 0, this.context, this);
		// The cast requires getLnfFactory to return an LnfFactory; any other type throws a
		// ClassCastException.
		res.setLookAndFeel(((LnfFactory)getLnfFactory()).createTabbedLnf(this));

		return res;
	}
	
	/**
	 * Looks up the pair of ints through ResultCache.makeKey in dataStore and returns {value,
	 * flags} from the CacheEntry. If no CacheEntry is stored under that key, the method returns
	 * null.
	 */
	@Override
	public final int[] createRangeValues(int minValue, int maxValue) {
		int[] res = null;
		
		Long key = ResultCache.makeKey(minValue, maxValue);
    	Object value = this.dataStore.get(key);
    		
    	if(value instanceof CacheEntry) {
    		res = new int[] {
    			((CacheEntry)value).value, ((CacheEntry)value).flags };
    	}

		return res;
	}
	
	@Override
	public final LayoutManager createLayoutManager(int pattern) {
		LayoutManager res = null;
		
		// Patterns 10 and 13 get Android-specific managers; every other pattern is left to the
		// superclass.
		switch(pattern) {
			case 10:
					res = new ChildViewAttacher(this.context, this);
					break;
			case 13:
					res = new GroupedItemsView(this.context, this);
					break;
				default:
					res = super.createLayoutManager(pattern);
		}
		
		return res;
	}

	@Override
	public final SelectableTextItem createBoxWidget(int id, String caption) {
		ItemListMenu res = new ItemListMenu(caption, id, this.context, this);
		res.setPosition(3, 4);
		// Highlight colours are opaque white and opaque black in ARGB form.
		res.setHighlightColors(0xFFFFFFFF, 0xff000000);
		
		return res;
	}
	
	@Override
	public final MapViewScreen createMapWidget(int id, int width) {
		return new MapDecorationView(0, this.context, id, this);
	}
	
	@Override
	public final Container createContainer(int id) { 
		return new ContentPanel(id, this.context, this);
	}
	
	@Override
	public final NamedItem createLinkWidget(int id, String caption) {
		return createRowWidget(0, caption);
	}
	
	@Override
	public final TextRenderer createDefaultRenderer() {
		// The id-2 font is fetched once and kept in the inherited defaultFont, so a later change
		// to defaultStyle does not affect it.
		if(defaultFont == null) {
			defaultFont = createRenderer(2);
		}
		
		return defaultFont;
	}
	
	@Override
	public final Focusable createFocusable(int id) { 
		return new ListDialog(0, this.context, this);
	}
	
	@Override
	public final NamedItem createRowWidget(int id, String caption) { 
		Hashtable colors = new Hashtable();
		// The colour table carries one entry, LOCK_B mapped to the registry's poiScreen value,
		// which the item reads when it is built.
		colors.put(Component.LOCK_B, ScreenRegistry.poiScreen);
		
		NamedItem res = new TextFieldItem(
			caption, id, colors, this.context, this);
		res.setPosition(5, 5);
		// The font comes from ElementFactory with code 143, not from this factory's renderer
		// cache.
		res.setFont(ElementFactory.create(this, 143));
		res.setSize(-1, -1);
		res.setViewEnabled(false);
		res.setLookAndFeel(((LnfFactory)getLnfFactory()).createPanelLnf(this));

		return res;
	}
	
	@Override
	public final Slider createSlider(int id) {
		// Same as createProgressWidget but without the colour table or the x offset.
		Slider res = new ProgressView(0, this.context, this, this.threadManager);
		res.setLookAndFeel(getLnfFactory().getBorderLook(this));
		
		return res;
	}
	
	@Override
	public final ComponentGroup createComponentGroup(int id) {
		return new SuggestView(0, this.context, this);
	}
	

	/**
	 * Returns any TextRenderer already cached under the id, including a bitmap font stored by
	 * getOrCreateElement. Otherwise it builds a TypefaceMetrics from a chosen typeface and a size
	 * of defaultStyle plus an offset set by the id. Example: id 11 with defaultStyle 4 gives bold
	 * at 4 + 20 = 24.
	 */
	@Override
	public final TextRenderer createFontForStyle(int size) {
		TextRenderer font = null;
		Integer key = new Integer(size);
		
		if(this.elementCache != null) {
			Object cached = this.elementCache.get(key);
			
			if(cached instanceof TextRenderer) {
				font = (TextRenderer)cached;
				return font;
			}
		}
		
		// Render new
		
		TypefaceMetrics fMetrics = null;
		Typeface defaultFont = Typeface.DEFAULT;
		new TypefaceMetrics(defaultFont);
		Typeface iFont;
		
		// Ids 2, 5, 8, 11 and 13 are bold, 14 is monospace, and every other id, including ones not
		// listed, is the normal default typeface.
		switch(size) {
			case 1:
				iFont = Typeface.create(defaultFont, Typeface.NORMAL);
				fMetrics = new TypefaceMetrics(iFont);
				break;
				
			case 2:
		    	iFont = Typeface.create(defaultFont, Typeface.BOLD);
				fMetrics = new TypefaceMetrics(iFont);
				break;
				
		    case 4:
		    	iFont = Typeface.create(defaultFont, Typeface.NORMAL);
				fMetrics = new TypefaceMetrics(iFont);
		    	break;
		    
		    case 5:
		    	iFont = Typeface.create(defaultFont, Typeface.BOLD);
				fMetrics = new TypefaceMetrics(iFont);
		    	break;
		    
		    case 7:
		    	iFont = Typeface.create(defaultFont, Typeface.NORMAL);
				fMetrics = new TypefaceMetrics(iFont);
		    	break;
		    	
		    case 8:
		    	iFont = Typeface.create(defaultFont, Typeface.BOLD);
				fMetrics = new TypefaceMetrics(iFont);
		    	break;
		    	
		    case 11:
		    	iFont = Typeface.create(defaultFont, Typeface.BOLD);
				fMetrics = new TypefaceMetrics(iFont);
		    	break;
		    	
		    case 12:
		    	iFont = Typeface.create(defaultFont, Typeface.NORMAL);
				fMetrics = new TypefaceMetrics(iFont);
		    	break;
		    	
		    case 13:
		    	iFont = Typeface.create(defaultFont, Typeface.BOLD);
				fMetrics = new TypefaceMetrics(iFont);
		    	break;
		    	
		    case 14:
		    	iFont = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
				fMetrics = new TypefaceMetrics(iFont);
		    	break;
		    	
		    default:
		    	iFont = Typeface.create(defaultFont, Typeface.NORMAL);
				fMetrics = new TypefaceMetrics(iFont);
		}
		
		// Calculate size
		int sizeCode;
		
		// Offsets are +14 for ids 1 to 3 and 14, +16 for 4 to 6 and unlisted ids, +17 for 7 to 9,
		// +18 for 12 and 13, and +20 for 11. A negative defaultStyle, such as -4, lowers every
		// size.
		switch(size) {
	    	case 1:
	    	case 2:
	    	case 3:
	    		sizeCode = ElementFactory.defaultStyle + 14;
	    		break;
	    	
		    case 4:
		    case 5:	
		    case 6:
		    	sizeCode = ElementFactory.defaultStyle + 16;
		    	break;
		    	
			case 7:
			case 8:
			case 9:
		    	sizeCode = ElementFactory.defaultStyle + 17;
		    	break;
		    	
			case 11:
		    	sizeCode = ElementFactory.defaultStyle + 20;
		    	break;
		    	
		    case 12:
		    	sizeCode = ElementFactory.defaultStyle + 18;
		    	break;
		    	
		    case 13:
		    	sizeCode = ElementFactory.defaultStyle + 18;
		    	break;
		    	
		    case 14:
		    	sizeCode = ElementFactory.defaultStyle + 14;
		    	break;
		    	
		    default:
		    	sizeCode = ElementFactory.defaultStyle + 16;
		}
		
		fMetrics.setTextSize(sizeCode);
		
		try {
			if(this.elementCache != null) {
				// If storing fails, the error is swallowed and the font is still returned but not
				// cached, so the next call builds another.
				this.elementCache.put(key, fMetrics);
			}
		}
		catch(Throwable e) {}
		
		return fMetrics;
	}
	
	@Override
	public final ListFrame createEmptyWidget(int id) { 
		return new ItemListView(id, null, this.context, this);
	}
	
	@Override
	public final Component createSimpleWidget(int colCount) {
		return new ContainerItem(colCount, null, this.context, this);
	}
	
	@Override
	public final LabelHandler createIconWidget(int signal) {
		return new BrowserContainer(0, this.context, this);
	}
	
	@Override
	public final Focusable createRootWidget(int id) { 
		return new ListDialog(0, this.context, this);
	}
	
	@Override
	public final void release() {
		// The superclass is released first, then this class's three stores are emptied and set to
		// null.
		super.release();
	
		if(this.dataStore != null) {
			this.dataStore.clear();
			this.dataStore = null;
		}
		
		if(this.elementCache != null) {
			// Release all fonts
			Vector values = this.elementCache.elements();
			
			for(int i = 0; i < values.size(); i++) {
				Object value = values.elementAt(i);
				
				// Only BitmapFont entries get release(); TypefaceMetrics entries are just dropped
				// when the store is cleared.
				if(value instanceof BitmapFont) {
					((BitmapFont)value).release();
				}
			}
		
			this.elementCache.clear();
			this.elementCache = null;
		}
		
		if(this.resourceCache != null) {
			this.resourceCache.clear();
			this.resourceCache = null;
		}
	}
	
	@Override
	public final void initFontTable() {
		// Sets the base size by screen size class: 14 gives 25, 13 gives 8, 12 gives 4 and 10
		// gives -4; any other class leaves defaultStyle as it is. Example: class 10 makes id 1
		// size -4 + 14 = 10. Fonts that are already cached keep their earlier size.
		if (FontSizeProvider.getInstance().getScreenSizeClass() == 14){
			ElementFactory.defaultStyle = 25;
		}else if (FontSizeProvider.getInstance().getScreenSizeClass() == 13){
			ElementFactory.defaultStyle = 8;
		}else if (FontSizeProvider.getInstance().getScreenSizeClass() == 12){
			ElementFactory.defaultStyle = 4;
		}else if (FontSizeProvider.getInstance().getScreenSizeClass() == 10){
			ElementFactory.defaultStyle = -4;
		}
		super.initFontTable();
	}
	
}
