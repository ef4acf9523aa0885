/*
 * Holds the shared state of an Android-backed component: layout sizes, padding, offsets, per-group
 * item arrays with current and last indexes, look-and-feel, event filter and parent container.
 * Views come from the subclass's ViewWrapper, where the primary view takes focus and the secondary
 * view receives layout params, id, enabled, focusable and visibility. Several setters store into
 * fields whose names differ from the accessor, so follow the field rather than the name.
 * Item-group changes are reported upward as events dispatched to the parent container, and view
 * refreshes and visibility changes are posted to the UI thread through UiThreadDispatcher.
 */
package com.fenvovel.framework.uilite.android;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.IntKey;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.ChildListener;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Refreshable;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;

import java.util.Hashtable;

/**
 * Android implementation of {@link Component}
 * 
 */
public abstract class AndroidComponent implements Component {

	/**
	 * width and height are explicit sizes from setExplicitWidth and setMargin. Zero means unset:
	 * getScrollOffset and getZoom then fall back to the secondary view's size, and setVisible
	 * applies createLayoutParams.
	 */
	protected int width;
	protected int height;
	/**
	 * Layout size returned by getHeight; written by setHeight and, through setSize(int, int), with
	 * the requested width.
	 */
	protected int zOrder;
	/**
	 * Written by both setX and setWidth, so whichever runs last wins; getWidth returns it.
	 */
	protected int priority;
	/**
	 * Padding set together by setBounds and read back by getPaddingLeft, getHeight2 and getX.
	 */
	protected int paddingLeft;
	protected int paddingTop;
	protected int paddingRight;
	/**
	 * Set by setSpacing and returned by getAlignment.
	 */
	protected int layoutFlags;
	
	/**
	 * Receives the events from setSize, setItems and forwardEvent; getSize and getStyle sum
	 * offsets up its chain, and getModel walks it to the root.
	 */
	protected Container parentContainer;
	protected LookAndFeel theme;
	protected EventFilter eventHandler;
	protected ChildListener stateListener;
	protected Toolkit resourceLoader;

	protected TextRenderer commandHandler = null;
	/**
	 * Five groups indexed by itemType, so itemType must be 0 to 4; outside that range only
	 * getCurrentIndex catches the array error.
	 */
	protected UiComponent[][] itemGroups = new UiComponent[5][];
	protected Display2 primaryIcon, secondaryIcon;
	protected Context context;
	protected int id = -1;
	
	/**
	 * Set by layout when the primary view could not take focus at that moment.
	 */
	public boolean pendingFocus = false;
	
	private int currentIndexes[] = new int[5];
	/**
	 * -1 means no last index; setItems resets a group to this when it replaces the items.
	 */
	private int lastIndexes[] = {-1, -1, -1, -1, -1};
	/**
	 * Style table from the constructor, looked up by getStyle(Object) and getImage.
	 */
	private Hashtable properties = null;
	/**
	 * Min sizes come from setLocation and are read by measure; max sizes come from setLocationAt
	 * and are read by getPreferredWidth.
	 */
	private int minWidth;
	private int maxWidth;
	private int minHeight;
	private int maxHeight;
	/**
	 * offsetX is set by setY, offsetY by both setAlignment and setStyle.
	 */
	private int offsetX, offsetY;
	private Model scopeProvider;
	/**
	 * Set by setPosition; getImage passes a positive value to createDisplay to rebuild the focused
	 * icon, and preferredHeight does the same for the blurred icon.
	 */
	private int preferredWidth = -1;
	private int preferredHeight = -1;
	private boolean enabled = true;
	/**
	 * Set by setIndex and returned by both getIndex and getColor.
	 */
	private int state;
	private Object userData;
	private Component parentComponent;
	private Refreshable binding;
	
	/**
	 * Override this function to provide a detach logic
	 */
	@Override
	public void detach() {
	}

	/**
	 * Get the wrapper of this component's views
	 * @return view wrapper, or null if none
	 */
	public abstract ViewWrapper getViewWrapper();

	/**
	 * Create concrete layout params
	 * @return layout parameters of current component
	 */
	protected abstract ViewGroup.LayoutParams createLayoutParams();

	/**
	 * Get the bound object
	 * @see Refreshable
	 * @return bound object
	 */
	public final Refreshable getBinding() {
		return binding;
	}

	/**
	 * Get user data
	 * @return user custom data
	 */
	public final Object getUserData() {
		return userData;
	}

	/**
	 * Default Constructor
	 * @param id a developer declared unique integer
	 * @param context a context
	 * @param resourceFactory the resource toolkit
	 * @see Component
	 */
	public AndroidComponent(int id, Context context, Toolkit resourceFactory) {
		// Passes null properties, so neither style lock in the other constructor applies.
		this(id, null, context, resourceFactory);
	}

	/**
	 * Custom Constructor 
	 * @param id a developer declared unique integer
	 * @param properties a declared style properties hash table
	 * @param context a context
	 * @param resourceLoader the resource toolkit
	 * @see Component
	 */

	public AndroidComponent(int id, Hashtable properties, Context context,
			Toolkit resourceLoader) {
		this.id = id;
		this.context = context;
		this.resourceLoader = resourceLoader;
		// Starting state returned by getIndex and getColor until setIndex changes it.
		state = 3;
		// zOrder starts at Integer.MAX_VALUE and priority at Integer.MAX_VALUE - 1.
		setHeight(Integer.MAX_VALUE);
		setX(Integer.MAX_VALUE - 1);
		// Min sizes become (-16777216, -1) and max sizes (-1, -16777216).
		setLocation(-16777216, -1);
		setLocationAt(-1, -16777216);
		this.properties = properties;

		// LOCK_B sets priority to the value it already holds from the lines above, while LOCK_A
		// lowers zOrder from Integer.MAX_VALUE to Integer.MAX_VALUE - 1.
		if (properties != null) {
			if (properties.get(LOCK_B) != null) {
				setX(Integer.MAX_VALUE - 1);
			}

			if (properties.get(LOCK_A) != null) {
				setHeight(Integer.MAX_VALUE - 1);
			}

		}
	}

	
	@Override
	public void invalidateAll() {
		// Posted rather than run here so that RelayoutTask refreshes the wrapper on the UI thread.
		UiThreadDispatcher.getInstance().postAction(new RelayoutTask(this));
	}


	@Override
	public final void setLocation(int w, int h) {
		minWidth = w;
		minHeight = h;
	}

	@Override
	public TextRenderer getBorder() {
		return commandHandler;
	}

	@Override
	public final int measure(boolean w) {
		return w ? minWidth : minHeight;
	}

	@Override
	public final void setSize(int currentIndex, int lastIndex, int itemType) {
		// Stores both indexes without bounds checks, then builds an event with code 17 and
		// argument 2 (setItems uses 1) carrying this component; with no parent the event is built
		// and dropped.
		currentIndexes[itemType] = currentIndex;
		lastIndexes[itemType] = lastIndex;
		InputEvent evt = resourceLoader.createEvent(17, 2, 0, getModel());
		evt.setExtra(this);

		if (parentContainer != null) {
			parentContainer.dispatchEvent(evt);
		}
	}

	@Override
	public final void setAlignment(int orientation) {
		offsetY = orientation;
	}

	@Override
	public void layout() {
		// Focus is requested at once only when the primary view exists, is focusable and has a
		// root view; any other case just records pendingFocus.
		if (getViewWrapper() != null && getViewWrapper().getPrimaryView() != null && getViewWrapper().getPrimaryView().isFocusable()
				&& getViewWrapper().getPrimaryView().getRootView() != null) {
			getViewWrapper().getPrimaryView().requestFocus();
		} else {
			pendingFocus = true;
		}
	}

	@Override
	public final int getFlags() {
		// Returns the id, the same value as getId.
		return id;
	}

	@Override
	public final void setChildListener(ChildListener listener) {
		this.stateListener = listener;
	}

	@Override
	public final int getPaddingLeft() {
		return paddingLeft;
	}

	@Override
	public final void setBounds(int l, int t, int r, int b) {
		paddingLeft = l;
		paddingTop = t;
		paddingRight = r;
		paddingBottom = b;
	}

	@Override
	public final int getHeight2() {
		return paddingTop;
	}

	@Override
	public final void setItem(UiComponent item, int itemType) {
		// Wraps the item in a one-element array, so it replaces the whole group and resets its
		// indexes.
		setItems(new UiComponent[] { item }, itemType);
	}

	@Override
	public final int getX() {
		return paddingRight;
	}

	@Override
	public final void setItems(UiComponent[] items, int itemType) {
		// A null array clears the group through setDepth without sending an event; otherwise the
		// current index resets to 0, the last to -1, and the parent is told.
		if (items == null) {
			setDepth(itemType);
		} else {
			itemGroups[itemType] = items;
			currentIndexes[itemType] = 0;
			lastIndexes[itemType] = -1;
			InputEvent evt = resourceLoader.createEvent(17, 1, 0, getModel());
			evt.setExtra(this);

			if (parentContainer != null) {
				parentContainer.dispatchEvent(evt);
			}

		}
	}

	@Override
	public void setBorderStyle(TextRenderer border) {
		// Null is ignored, so an existing renderer stays in place.
		if (border != null) {
			commandHandler = border;
		}
	}

	@Override
	public final int getY() {
		return paddingBottom;
	}

	@Override
	public final int getAlignment() {
		return layoutFlags;
	}

	@Override
	public final void setPosition(int w, int h) {
		preferredWidth = w;
		preferredHeight = h;
	}

	@Override
	public final void setSpacing(int spacing) {
		layoutFlags = spacing;
	}

	@Override
	public void setListener(Graphics listener) {

	}

	@Override
	public void setListener(Container listener) {
		// Containers hand themselves to a child whose parent is another container.
		setContainer(listener);
	}

	/**
	 * The font is the renderer that getBorder returns; unlike setBorderStyle, null clears it.
	 */
	@Override
	public void setFont(TextRenderer font) {
		commandHandler = font;
	}

	@Override
	public final int getId() {
		return id;
	}

	@Override
	public final void setZoom(int zoom) {
		// Read back by getZoom, like the explicit height from setMargin.
		height = zoom;
	}

	@Override
	public final int getCurrentItemIndex(int itemType) {
		// Delegates to getCurrentIndex, so reading the index can also move it.
		return getCurrentIndex(itemType);
	}

	@Override
	public boolean isVisible() {
		// isVisible, isOpaque and isVisibleFlag all return the flag that setOpaque keeps.
		return visible;
	}

	@Override
	public final void setFocusable2(boolean focusable) {
		// isViewEnabled reads the flag that setViewEnabled sets.
		setViewEnabled(focusable);
	}

	@Override
	public boolean isOpaque() {
		return visible;
	}

	@Override
	public int getIndex() {
		return state;
	}

	@Override
	public void setStyle(int style) {
		// Read back through getMode and, summed up the container chain, getStyle.
		offsetY = style;
	}

	@Override
	public void setSize(int width, int height) {
		// The layout sizes (getHeight carries the width, getWidth the height, as the layouts read
		// them): -1 fills or wraps. Not the explicit draw size, which the looks would clip to -1.
		setHeight(width);
		setWidth(height);
	}

	@Override
	public void setWidth(int width) {
		// getWidth returns this value.
		priority = width;
	}

	@Override
	public void setLocationAt(int x, int y, int flags) {
		// The flags argument is ignored; only the max sizes change.
		setLocationAt(x, y);
	}

	/**
	 * The Android view draws the component; only components that paint on a Graphics override this.
	 */
	@Override
	public void paint(Graphics g) {
	}

	@Override
	public void setImages(Display2 primaryIcon, Display2 secondaryIcon) {
		this.primaryIcon = primaryIcon;
		this.secondaryIcon = secondaryIcon;
	}

	@Override
	public final int getPreferredWidth(boolean w) {
		// Returns the max sizes from setLocationAt, while getPreferredHeight returns the sizes
		// from setPosition.
		return w ? maxWidth : maxHeight;
	}

	@Override
	public final int getPreferredHeight(boolean w) {
		return w ? preferredWidth : preferredHeight;
	}

	@Override
	public final EventFilter getPainter() {
		return eventHandler;
	}

	@Override
	public final void setPainter(EventFilter painter) {
		eventHandler = painter;
	}

	@Override
	public void setX(int priority) {
		this.priority = priority;
	}

	/**
	 * Sets the binding that getBinding returns.
	 */
	public final void setItem(Refreshable item) {
		binding = item;
	}

	@Override
	public final void setY(int orientation) {
		// The stored offsetX is returned by getOrientation and summed up the chain by getSize.
		offsetX = orientation;
	}

	@Override
	public void setContainer(Container p) {
		this.parentContainer = p;
	}

	@Override
	public void setLocationAt(int w, int h) {
		maxWidth = w;
		maxHeight = h;
	}

	@Override
	public final void setModel(Model scopeProvider) {
		this.scopeProvider = scopeProvider;
	}

	@Override
	public void setItemAt(UiComponent item, int itemType) {

		// With no group yet this becomes a one-item group; otherwise the items are copied into an
		// array one longer, e.g. two items give length 3 with the new item at index 2, and
		// setItems resets the index to 0 and notifies the parent.
		if (itemGroups[itemType] == null) {
			setItem(item, itemType);
		} else {
			UiComponent[] items = new UiComponent[itemGroups[itemType].length + 1];

			for (int i = 0; i < itemGroups[itemType].length; i++) {
				items[i] = itemGroups[itemType][i];
			}

			items[items.length - 1] = item;
			setItems(items, itemType);
		}
	}

	@Override
	public void setDepth(int itemType) {
		// Clears the group but leaves its current and last indexes as they were.
		itemGroups[itemType] = null;
	}

	/**
	 * Get the current index of an item group, moving it cyclically to the
	 * first selectable item
	 * @param itemType item group
	 * @return current index, 0 on failure
	 */
	@Override
	public final int getCurrentIndex(int itemType) {
		// Clamps the stored index to the last item, then walks forward, wrapping to 0, until an
		// item reports isFocused or the walk returns to its start; e.g. length 3 and index 5
		// becomes 2, then tries 0 and 1, and with none focused ends at 2. A negative index or null
		// group returns the stored value unchanged; any exception returns 0, though the stored
		// index may already have moved.
		int index = 0;

		try {
			if (itemGroups[itemType] != null && currentIndexes[itemType] >= 0) {

				if (currentIndexes[itemType] >= itemGroups[itemType].length) {
					currentIndexes[itemType] = itemGroups[itemType].length - 1;
				}

				int start = currentIndexes[itemType];

				do {
					if (itemGroups[itemType][currentIndexes[itemType]].isFocused()) {
						break;
					}

					currentIndexes[itemType]++;

					if (currentIndexes[itemType] >= itemGroups[itemType].length) {
						currentIndexes[itemType] = 0;
					}
				} while (currentIndexes[itemType] != start);
			}

			index = currentIndexes[itemType];
		} catch (Exception e) {
			// NOP
		}

		return index;
	}

	@Override
	public final void setTag(Object mask) {
		this.userData = mask;
	}

	@Override
	public void setVisible(boolean visible) {
		// Installs the focus adapter only when the primary view has no focus listener, so an
		// existing listener is never replaced.
		if (getViewWrapper() != null && getViewWrapper().getPrimaryView() != null
				&& getViewWrapper().getPrimaryView().getOnFocusChangeListener() == null) {
			getViewWrapper().getPrimaryView().setOnFocusChangeListener(new FocusChangeAdapter(this));
		}

		if (visible) {
			if (theme != null) {
				theme.onHide(this);
			}
		}

		// If either explicit size is still zero, the subclass's layout params are applied to the
		// secondary view.
		if (width == 0 || height == 0) {
			ViewGroup.LayoutParams param = createLayoutParams();

			if (param != null && getViewWrapper() != null && getViewWrapper().getSecondaryView() != null) {
				getViewWrapper().getSecondaryView().setLayoutParams(param);
			}

		}

	}

	/**
	 * Hook run by notifyFocusChanged after the look-and-feel and before the child listener.
	 */
	public void onFocusChanged(boolean focused) {

	}

	@Override
	public final Container getContainer() {
		return this.parentContainer;
	}

	final void notifyFocusChanged(boolean focused) {

		// Called by FocusChangeAdapter; the look-and-feel hears onAttach or onDetach first, then
		// this component's hook, then the listener with 1 for focused or 3 for blurred.
		if (focused) {
			// attach
			if (theme != null) {
				theme.onAttach();
			}

		} else {
			if (theme != null) {
				theme.onDetach();
			}

		}

		onFocusChanged(focused);

		if (stateListener != null) {
			stateListener.onChildChanged(this, focused ? 1 : 3);
		}

	}

	@Override
	public Container getParent() {
		return this.parentContainer;
	}

	@Override
	public void setHeight(int h) {
		this.zOrder = h;
	}

	@Override
	public UiComponent[] getItems(int itemType) {
		// Returns the stored array itself, so changes to it change the group.
		return itemGroups[itemType];
	}

	@Override
	public final int getScrollOffset() {
		// Explicit width first, then the secondary view's current width, else 0; e.g. width 0 and
		// a view 120 pixels wide gives 120.
		return width != 0 ? width : getViewWrapper() != null
				&& getViewWrapper().getSecondaryView() != null ? getViewWrapper().getSecondaryView().getWidth()
				: width;
	}

	@Override
	public final int getZoom() {
		// Same fallback order for height: the explicit value from setMargin or setZoom, then the
		// secondary view's height.
		return height != 0 ? height : getViewWrapper() != null
				&& getViewWrapper().getSecondaryView() != null ? getViewWrapper().getSecondaryView().getHeight()
				: height;
	}

	@Override
	public void setLookAndFeel(LookAndFeel theme) {
		this.theme = theme;

		if (theme != null) {
			// The new look-and-feel is applied at once through onUpdate; null just clears it.
			theme.onUpdate(this);
		}

	}

	@Override
	public final LookAndFeel getLookAndFeel() {
		return theme;
	}

	@Override
	public int getHeight() {
		return zOrder;
	}

	@Override
	public int getWidth() {
		return priority;
	}

	@Override
	public final void setIndex(int index) {
		this.state = index;
	}

	@Override
	public final int getSize() {
		// Each level adds its own offsetX through the parent's getSize; e.g. a root with 10 and
		// this with 4 gives 14.
		return parentContainer == null ? offsetX : parentContainer.getSize()
				+ offsetX;
	}

	@Override
	public final void setId(int id) {
		// The view id follows the component id; when a wrapper exists its secondary view must be
		// non-null.
		this.id = id;

		if (getViewWrapper() != null) {
			getViewWrapper().getSecondaryView().setId(id);
		}

	}

	@Override
	public final int getOrientation() {
		return offsetX;
	}

	@Override
	public final int getMode() {
		return offsetY;
	}

	@Override
	public final int getStyle() {
		// Sums offsetY up the chain the same way getSize sums offsetX.
		return parentContainer == null ? offsetY : parentContainer.getStyle()
				+ offsetY;
	}

	@Override
	public final int getColor() {
		return state;
	}

	@Override
	public final boolean isFocusable() {
		return focusable;
	}

	@Override
	public final boolean isViewEnabled() {
		return enabled;
	}

	private int paddingBottom;
	protected boolean focusable = true;
	protected boolean visible = true;

	@Override
	public void refresh() {

	}

	/**
	 * Hook run before a row layout; subclasses reset the row state they cache here. The plain
	 * component caches none.
	 */
	protected void prepareLayout() {
	}

	/**
	 * Asks the parent views to bring this component's primary view on screen.
	 */
	public void scrollIntoView() {
		// Asks the ancestors to scroll the primary view's visible rectangle on screen immediately.
		if (getViewWrapper() != null && getViewWrapper().getPrimaryView() != null) {
			android.view.View view = getViewWrapper().getPrimaryView();
			android.graphics.Rect r = new android.graphics.Rect();
			view.getGlobalVisibleRect(r);
			view.requestRectangleOnScreen(r, true);
		}
	}

	@Override
	public final boolean isVisibleFlag() {
		return visible;
	}

	@Override
	public boolean isEnabled() {
		// Reports whether the primary view holds focus now, not the flag from setViewEnabled,
		// which isViewEnabled returns.
		return getViewWrapper() != null && getViewWrapper().getPrimaryView() != null ? getViewWrapper().getPrimaryView()
				.isFocused() : false;
	}

	@Override
	public final Model getModel() {
		// Only a component with no parent uses the model from setModel; any other asks the root
		// container at the top of its parent chain.
		Model provider = null;
		Container ancestor = getParent();

		if (ancestor == null) {
			provider = scopeProvider;
		} else {

			while (ancestor.getParent() != null) {
				ancestor = ancestor.getParent();
			}

			provider = ancestor.getModel();
		}

		return provider;
	}

	/**
	 * Menu hooks return false, meaning not consumed, until a subclass overrides them.
	 */
	public boolean onCreateMenu(Menu menu) {
		return false;
	}

	public boolean onMenuItemClick(MenuItem item, View view) {
		return false;
	}

	public boolean onMenuItemSelected(MenuItem item, View view) {
		return false;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Updates the flag returned by isFocusable and pushes it to the secondary view when there
		// is one.
		this.focusable = enabled;

		if (getViewWrapper() != null && getViewWrapper().getSecondaryView() != null) {
			getViewWrapper().getSecondaryView().setFocusable(enabled);
		}

	}

	@Override
	public void setOpaque(boolean visible) {
		// Acts only on a change; the view is shown or set to GONE later by VisibilityTask, and
		// with no secondary view only the flag changes.
		if (this.visible != visible) {
			this.visible = visible;
			
			if (getViewWrapper() != null && getViewWrapper().getSecondaryView() != null) {
				UiThreadDispatcher.getInstance().postAction(
						new VisibilityTask(this, visible));
			}
			
		}
	}

	@Override
	public void setViewEnabled(boolean focusable) {
		// Updates the flag returned by isViewEnabled and mirrors it onto the secondary view.
		this.enabled = focusable;

		if (getViewWrapper() != null && getViewWrapper().getSecondaryView() != null) {
			getViewWrapper().getSecondaryView().setEnabled(focusable);
		}

	}

	@Override
	public void setExplicitWidth(int padding) {
		width = padding;
	}

	public final IntKey getStyle(Object foregroundColor) {
		// Null when there is no style table or no entry for the key; the entry must be an IntKey.
		return properties != null ? (IntKey) properties.get(foregroundColor) : null;
	}

	protected final boolean forwardEvent(InputEvent event) {
		// The event filter gets the first chance; only an unhandled event goes to the parent
		// container, whose result is returned.
		boolean handled = false;

		if (eventHandler != null) {
			handled = eventHandler.accept(event);
		}

		if (!handled) {

			if (parentContainer != null) {
				return handled = parentContainer.dispatchEvent(event);
			}

		}

		return handled;
	}

	@Override
	public void setMargin(int margin) {
		// Writes the same field as setZoom, so the later call sets the height that getZoom
		// reports.
		height = margin;
	}

	@Override
	public boolean dispatchEvent(InputEvent event) {
		return false;
	}

	@Override
	public void update() {
		if (getViewWrapper() != null && getViewWrapper().getPrimaryView() != null) {
			getViewWrapper().getPrimaryView().clearFocus();	
		}
		
	}

	@Override
	public boolean handleEvent(InputEvent event) {
		boolean handled = false;

		// Event types 52 and 10 skip the filter; for the rest the extra is swapped to this
		// component during the filter call and restored afterwards, and the look-and-feel sees any
		// event still unhandled.
		if (event.getType() != 52 && event.getType() != 10
				&& eventHandler != null) {
			Object tag = event.getExtra();
			event.setExtra(this);
			handled = eventHandler.accept(event);
			event.setExtra(tag);
		}

		if (!handled && theme != null) {
			handled = theme.onEvent(event, this);
		}

		return handled;
	}

	public void revalidate() {
		// Drops listener, icons, model, parent, theme, item groups, toolkit and user data; flags,
		// sizes and the style table are kept.
		stateListener = null;
		primaryIcon = null;
		secondaryIcon = null;
		scopeProvider = null;
		parentContainer = null;
		theme = null;
		itemGroups = null;
		resourceLoader = null;
		parentComponent = null;
		userData = null;
	}

	@Override
	public Display2 getImage(boolean focused) {
		Display2 mask = null;

		if (focused) {
			
			
			// With LOCK_C in the style table the focused image comes from ComponentRegistry by
			// that key; otherwise a positive preferredWidth rebuilds primaryIcon from the toolkit
			// on each call.
			if (properties != null && properties.get(LOCK_C) != null) {
				IntKey key = (IntKey) properties.get(LOCK_C);
				mask = ComponentRegistry.getInstance().getComponentByKey(key);
			} else {
				// default set of focused states bitmap
				if (preferredWidth > 0 && resourceLoader != null) {
					primaryIcon = resourceLoader.createDisplay(preferredWidth, 0, resourceLoader.getResources());
				}

				mask = primaryIcon;
			}

		} else {

			// The blurred image follows the same order with LOCK_D, preferredHeight and
			// secondaryIcon.
			if (properties != null && properties.get(LOCK_D) != null) {
				IntKey key = (IntKey) properties.get(LOCK_D);
				mask = ComponentRegistry.getInstance().getComponentByKey(key);
			} else {
				// set of blur state bitmap
				if (preferredHeight > 0 && resourceLoader != null) {
					secondaryIcon = resourceLoader.createDisplay(preferredHeight, 0,
							resourceLoader.getResources());
				}

				mask = secondaryIcon;
			}

		}
		return mask;
	}
}
