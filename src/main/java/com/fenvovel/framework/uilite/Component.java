package com.fenvovel.framework.uilite;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;

/**
 * Base contract for uilite widgets; Container, TextComponent, Slider and others extend it.
 */
public interface Component
{
	/**
	 * Interface fields are implicitly public static final, so every implementation shares these
	 * same four lock objects.
	 */
	final Object LOCK_A = new Object();
	final Object LOCK_B = new Object();
    /**
     * Set once when the interface is initialized; createLock builds a new Object, so LOCK_C is
     * never the same object as the others.
     */
    final Object LOCK_C = createLock();
    
    /**
     * A static method on an interface needs Java 8 or later, and it cannot be overridden by
     * implementations.
     */
    static Object createLock(){
    	Object o = new Object(), o2 = new Object(), o3 = new Object();
    	return o3;
    }
    
    final Object LOCK_D = new Object();

	int getId();		
	
	public void setItem(UiComponent item,int index);
	
	public void setItems(UiComponent[] items,int index);
	
	public UiComponent[] getItems(int index);
	
	/**
	 * Set zoom number to the component.
	 * @param zoom
	 */
	void setZoom(int zoom);
	
	/**
	 * Get component's zoom number.
	 * @return
	 */
	int getZoom();
	
	/**
	 * Get component's mode. 
	 * @return
	 */
	int getMode();	
	
	int getX();
	int getY();
	
	/**
	 * Get component's width.
	 *@return int
	 */
	int getPaddingLeft();
		
	/**
	 * Get component's height.
	 *@return int
	 */
	int getHeight2();
	
	/**
	 * Get component's size.
	 * @return
	 */
	int getSize();
	int getOrientation();
	int getColor();
	
	public int getCurrentItemIndex(int itemType);
	
	
	/**
	 * If the component is visible.
	 * @return true if it's visible.
	 */
	boolean isVisible();
	
	/**
	 * If the component is enabled.
	 * @return true if it's enabled.
	 */
	boolean isEnabled();
	
	/**
	 * Set component's visibility. 
	 * @param visible
	 */
	void setVisible(boolean visible);
	
	/**
	 * Enbale or Disable component.
	 * @param enable
	 */
	void setViewEnabled(boolean enable);
	
	/**
	 * If it can receive focus.
	 * @return true if it's focusable.
	 */
	boolean isViewEnabled();
	
	/**
	 * Set focusable.
	 * @param focusable
	 */
	void setFocusable2(boolean focusable);
	
	int getFlags();

	/**
	 * If the components is opaque.
	 * @return
	 */
	boolean isOpaque();
	/**
	 * Set opacity. 
	 * @param opacity
	 */
	void setOpaque(boolean opacity);
	
	
	public void setExplicitWidth(int padding);
	
	/**
	 * Get alignment parameter.
	 * @return
	 */
	int getAlignment();
	
	/**
	 * Set alignment.
	 * @param align
	 */
	void setAlignment(int align);
	
	/**
	 * Set gap.
	 * @param gap
	 */
	void setMargin(int gap);	
	
	/**
	 * Set spacing.
	 * @param spacing
	 */
	void setSpacing(int spacing);	
	
	/**
	 * Get index of this child component in container.
	 * @return
	 */
    int getIndex();
	
	/**
	 * Set index of this component to the specified value.
	 * @param index
	 */
	void setIndex(int index );
	
	/**
	 * Get border.
	 * @return
	 */
	TextRenderer getBorder();
	
	void setBorderStyle(TextRenderer border);
	
	/**
	 * Set listener.
	 * @param listener
	 */
	void setListener(Container listener);
	
	/**
	 * Set component's style. 
	 * @param style
	 */
	void setStyle(int style);
	
	/**
	 * Get component's style. 
	 * @return
	 */
	int getStyle();
	
	/**
	 * Unlike setListener, this takes a ChildListener, which is told about child changes with an
	 * action code.
	 */
	void setChildListener(ChildListener l);

	/**
	 * Set component's images.
	 */
	void setImages(Display2 image1,  Display2 origImage);
		
	/**
	 * Get component's preferred width.
	 * @param force
	 */
	int getPreferredWidth(boolean force);
	
	/**
	 * Get component's preferred height.
	 * @param force
	 */
	int getPreferredHeight(boolean force); 
	
	void setLocation(int x, int y);
	
	void setSize(int width, int height);

	/**
	 * Set component's bounds.
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	void setBounds(int x, int y, int width, int height);
	
	void layout();
	
	/**
	 * Get parent container.
	 * @return
	 */
	Container getParent();

	
	/**
	 * Clean the states and reset the component.
	 */
	void detach();

	void update();
	
	/**
	 * handleEvent and dispatchEvent both take an InputEvent and return a boolean; implementations
	 * decide how the two relate.
	 */
	boolean handleEvent(InputEvent event);
	
	/**
	 * Get component's painter
	 * @return
	 */
	EventFilter getPainter();
	
	/**
	 * Set painter
	 */
	void setPainter(EventFilter p);
	
	/**
	 * Refresh this component.
	 */
	void refresh();
	
	/**
	 * Set model.
	 * @param r
	 */
	void setModel(Model r);
	
	/**
	 * Get model.
	 * @return
	 */
	Model getModel();
	
	void setPosition(int x, int y);

	void setHeight(int height);

	int getScrollOffset();
	
	void setItemAt(UiComponent item, int index);

	void invalidateAll();

	void setWidth(int width);

	void setLookAndFeel(LookAndFeel lnf);

	void setLocationAt(int oldX, int oldY, int tx);

	/**
	 * Measure this Component
	 * @param isLayout 
	 * @return
	 */
	int measure(boolean isLayout);

	/**
	 * Set a tag to the component
	 * @param tag
	 */
	void setTag(Object tag);

	/**
	 * Get the component's look and feel
	 * @return
	 */
	LookAndFeel getLookAndFeel();

	boolean dispatchEvent(InputEvent event);

	Container getContainer();

	/**
	 * Paint this component with the given graphics.
	 * 
	 * @param g
	 */
	void paint(Graphics g);
	
	void setDepth(int depth);
	
	/**
	 * Get the image of the component
	 * @param focus 
	 */
	Display2 getImage(boolean focus);

	int getWidth();

	int getHeight();

	void setX(int x);

	void setY(int y);

	void setEnabled(boolean enabled);

	boolean isFocusable();

	boolean isVisibleFlag();

	void setId(int id);

	void setContainer(Container parent);

	void setLocationAt(int x, int y);

	void setSize(int width, int height, int flags);

	void setListener(Graphics listener);

	int getCurrentIndex(int itemType);

	void setFont(TextRenderer font);

	/**
	 * The screens set the four paddings as setPadding; setBounds stores them.
	 */
	default void setPadding(int left, int top, int right, int bottom) {
		setBounds(left, top, right, bottom);
	}

	/*
	 * Names the screens use for the members above. The state behind them: setLocationAt keeps
	 * the text colours and setLocation the background colours (focused, then normal; read back
	 * through getPreferredWidth and measure), setPosition the image ids (focused, then normal;
	 * read back through getPreferredHeight and loaded by getImage), setBounds the four paddings
	 * (left, top, right, bottom; read back through getPaddingLeft, getHeight2, getX and getY), the
	 * item groups the commands (setItem, setItemAt, getItems) and getBorder the font.
	 */
	default void setColors(int focused, int normal) {
		setLocationAt(focused, normal);
	}

	default void setForegroundColors(int focused, int normal) {
		setLocationAt(focused, normal);
	}

	default void setTextColors(int focused, int normal) {
		setLocationAt(focused, normal);
	}

	default void setTextColor(int focused, int normal) {
		setLocationAt(focused, normal);
	}

	default void setColor(int focused, int normal) {
		setLocationAt(focused, normal);
	}


	default int getTextColor(boolean focused) {
		return getPreferredWidth(focused);
	}

	default void setBackgroundColors(int focused, int normal) {
		setLocation(focused, normal);
	}

	default void setHighlightColors(int focused, int normal) {
		setLocation(focused, normal);
	}

	default void setImages(int focusedId, int normalId) {
		setPosition(focusedId, normalId);
	}

	default void setIcons(int focusedId, int normalId) {
		setPosition(focusedId, normalId);
	}

	default void setValueColor(int focusedId, int normalId) {
		setPosition(focusedId, normalId);
	}

	default void setImageIds(int focusedId, int normalId) {
		setPosition(focusedId, normalId);
	}

	default void setIconIds(int focusedId, int normalId) {
		setPosition(focusedId, normalId);
	}

	default void setBackgroundIds(int focusedId, int normalId) {
		setPosition(focusedId, normalId);
	}

	default void setSkin(int focusedId, int normalId) {
		setPosition(focusedId, normalId);
	}

	default int getImageId(boolean focused) {
		return getPreferredHeight(focused);
	}

	default int getImageKey(boolean focused) {
		return getPreferredHeight(focused);
	}

	default void setBackground(Display2 focused, Display2 normal) {
		setImages(focused, normal);
	}

	default void setBackgrounds(Display2 focused, Display2 normal) {
		setImages(focused, normal);
	}

	default void setBackgroundImages(Display2 focused, Display2 normal) {
		setImages(focused, normal);
	}

	default void setIcons(Display2 focused, Display2 normal) {
		setImages(focused, normal);
	}

	/** The paddings that setPadding/setBounds store (left in getPaddingLeft, right in getX). */
	default int getLeftPadding() {
		return getPaddingLeft();
	}

	default int getRightPadding() {
		return getX();
	}

	/** The width the text is laid out in: the explicit width, else the view's width. */
	default int getDisplayWidth() {
		return getScrollOffset();
	}

	default int getLeftMargin() {
		return getPaddingLeft();
	}

	default int getTopMargin() {
		return getHeight2();
	}

	default int getRightMargin() {
		return getX();
	}

	default int getBottomMargin() {
		return getY();
	}

	default void setMargins(int left, int top, int right, int bottom) {
		setBounds(left, top, right, bottom);
	}

	default void setLeftMargin(int left) {
		setBounds(left, getTopMargin(), getRightMargin(), getBottomMargin());
	}

	default void setRightMargin(int right) {
		setBounds(getLeftMargin(), getTopMargin(), right, getBottomMargin());
	}

	default void setFocusable(boolean focusable) {
		setFocusable2(focusable);
	}

	default void setSelectable(boolean selectable) {
		setEnabled(selectable);
	}

	default TextRenderer getFont() {
		return getBorder();
	}

	default void setRenderer(TextRenderer font) {
		setFont(font);
	}

	default void setStyle(LookAndFeel lnf) {
		setLookAndFeel(lnf);
	}

	/** A text style is the component's font. */
	default void setStyle(TextRenderer font) {
		setFont(font);
	}

	default void setLnf(LookAndFeel lnf) {
		setLookAndFeel(lnf);
	}

	default void setAnchor(int align) {
		setAlignment(align);
	}

	default void setAlign(int align) {
		setAlignment(align);
	}

	default void setTextAlign(int align) {
		setAlignment(align);
	}

	default void setTextAlignment(int align) {
		setAlignment(align);
	}

	default int getSpacing() {
		return getAlignment();
	}

	/** The preferred width is the field setHeight writes and getHeight reads (the names are crossed). */
	default void setPreferredWidth(int width) {
		setHeight(width);
	}

	/** The preferred height is the field setWidth writes and getWidth reads. */
	default void setPreferredHeight(int height) {
		setWidth(height);
	}

	default void setItemWidth(int width) {
		setHeight(width);
	}

	default void setItemHeight(int height) {
		setWidth(height);
	}

	default void setPreferredSize(int width, int height) {
		setSize(width, height);
	}

	default void setDimensions(int width, int height) {
		setSize(width, height);
	}

	default void repaint() {
		refresh();
	}

	default boolean processEvent(InputEvent event) {
		return handleEvent(event);
	}

	default void setEventFilter(EventFilter filter) {
		setPainter(filter);
	}

	default void addCommand(UiComponent command, int group) {
		setItemAt(command, group);
	}

	default void insertCommand(UiComponent command, int group) {
		setItemAt(command, group);
	}

	default void addChildAt(UiComponent command, int group) {
		setItemAt(command, group);
	}

	default void addLabel(UiComponent command, int group) {
		setItemAt(command, group);
	}

	default void placeAt(UiComponent command, int group) {
		setItemAt(command, group);
	}

	default void addViewAt(UiComponent command, int group) {
		setItemAt(command, group);
	}

	default void insert(UiComponent command, int group) {
		setItemAt(command, group);
	}

	default void setCommand(UiComponent command, int group) {
		setItem(command, group);
	}

	default void setLabel(UiComponent command, int group) {
		setItem(command, group);
	}

	default void setIcon(UiComponent command, int group) {
		setItem(command, group);
	}

	default void addItems(UiComponent[] commands, int group) {
		setItems(commands, group);
	}

	default UiComponent[] getCommands(int group) {
		return getItems(group);
	}

	default void addCommands(UiComponent[] commands, int group) {
		setItems(commands, group);
	}

	default void setCommands(UiComponent[] commands, int group) {
		setItems(commands, group);
	}

	default void setMenu(UiComponent[] commands, int group) {
		setItems(commands, group);
	}

	default void addUiComponent(UiComponent command, int group) {
		setItemAt(command, group);
	}

	default void setBorder(TextRenderer font) {
		setBorderStyle(font);
	}

	/** Shows view again on this component's screen (its model's view list). */
	default void showView(Focusable view) {
		getModel().addView(view);
	}

	default boolean isSelectable() {
		return isFocusable();
	}

	/**
	 * The alignment bits (1 centre horizontally, 2 centre vertically, 4 left, 8 right, 0x10 top,
	 * 0x20 bottom) that ContainerPage reads as getColor; AndroidComponent keeps them with
	 * setIndex (TextItem sets 20, top left).
	 */
	default void setFlags(int flags) {
		setIndex(flags);
	}

	/**
	 * A panel's type is the id createPanel(type) gives it (TrafficMapPage tells its type-1000
	 * summary panels apart by it).
	 */
	default int getType() {
		return getId();
	}

	/**
	 * The focused and normal image ids, as setImages (RouteConfirmPage reads the normal one back
	 * as BoundedItem.getFontSize(false) and loads it with createDisplay).
	 */
	default void setStyles(int focusedId, int normalId) {
		setImages(focusedId, normalId);
	}

	/**
	 * The state setIndex keeps (the alignment bits of setFlags; 3 when new).
	 */
	default int getState() {
		return getIndex();
	}

	/**
	 * A strut's width: the preferred width, as the screens size their spacers.
	 */
	default void setMinimumWidth(int width) {
		setPreferredWidth(width);
	}

	/**
	 * The command a list row stands for is its id: PreferenceScreen's 28001 takes the selected
	 * row's getId() as the result, and the traffic row, whose select command (setMenu) sends 29524,
	 * is given that id.
	 */
	default void setCommandId(int id) {
		setId(id);
	}
}
