/*
 * Abstract base for UI elements with named properties; subclasses supply setProperty, getProperty
 * and refresh. It keeps the widget's script commands, its property bindings that wait for a
 * UiContext value, and the logic that copies a PageState layout onto its properties. A binding
 * made by bindProperty stays pending until loadData finds a non-null value for its expression.
 * Until every binding is resolved, loadData keeps reporting false.
 */
package com.fenvovel.browsercore.api.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.framework.PlaceholderResolver;
import com.fenvovel.browsercore.script.ScriptCall;
import com.fenvovel.framework.data.DataBuffer;

import java.util.Vector;

public abstract class Widget {
    public static String KEY_ID = "id";
    public static String KEY_NAME = "name";

    public static String KEY_FOCUSABLE = "focusable";
    public static String KEY_X = "x";
    public static String KEY_Y = "y";
    public static String KEY_WIDTH = "width";
    public static String KEY_HEIGHT = "height";
    public static String KEY_VISIBLE = "visible";
    public static String KEY_FOCUSED = "focused";
    public static String KEY_IS_FOCUSED = "isFocused";

    public static String KEY_MENU_SEPARATOR = "This_Is_A_Menu_Seperator";
    public static String KEY_MENUREF_VALID = "key_menuref_valid";
    public static String KEY_MENUREF_TEXT = "key_menuref_text";

    public static String KEY_FONT_SIZE = "fontSize";
    public static String KEY_TEXT = "text";

    public static String KEY_LEFT_MARGIN = "leftMargin";
    public static String KEY_RIGHT_MARGIN = "rightMargin";
    public static String KEY_TOP_MARGIN = "topMargin";
    public static String KEY_BOTTOM_MARGIN = "bottomMargin";

    /**
     * Bindings not yet resolved, in the order bindProperty added them.
     */
    private Vector pendingBindings;
    private Vector commands;
    /**
     * Starts true so a widget without bindings loads at once; bindProperty clears it.
     */
    private boolean bindingsResolved = true;
    protected Vector childList;
    protected Object key;

    public String componentName;

    protected UiContext context;

    /**
     * Turns each string through the provider's createView. A string without an item becomes a
     * separator entry with index -1 when it equals KEY_MENU_SEPARATOR ignoring case, and is
     * dropped otherwise. Returns null when either argument is null.
     */
    public static Vector buildMenuItems(UiProvider ui, DataBuffer items) {
        Vector ret;
        if (ui == null || items == null)
            ret = null;
        else {
            ret = new Vector();
            int i = items.getStringCount();
            for (int j = 0; j < i; j++) {
                String param = items.readString(j);
                MenuItem2 item = ui.createView(param);
                if (item != null)
                    ret.addElement(item);
                else if (param.equalsIgnoreCase(KEY_MENU_SEPARATOR)) {
                    MenuItem2 menuItem2 = new MenuItem2();
                    menuItem2.index = -1;
                    menuItem2.label = KEY_MENU_SEPARATOR;
                    ret.addElement(menuItem2);
                }
            }
        }
        return ret;
    }

    public static String localize(String text) {
        return PlaceholderResolver.getInstance().expandPlaceholders(text);
    }

    public final void addCommand(ScriptCall scriptCall) {
        if (commands == null) {
            commands = new Vector();
        }
        commands.addElement(scriptCall);
    }

    public abstract void setProperty(String key, Object value);

    /**
     * Null or empty expressions are ignored and leave the resolved flag unchanged.
     */
    protected final void bindProperty(String propertyName, String expression) {
        if (expression != null && !expression.equals("")) {
            if (pendingBindings == null) {
                pendingBindings = new Vector();
            }
            PendingBinding pendingBinding = new PendingBinding(this);
            pendingBinding.expression = expression;
            pendingBinding.propertyName = propertyName;
            pendingBindings.addElement(pendingBinding);
            bindingsResolved = false;
        }
    }

    public abstract void populate(Vector items, UiContext context);

    /**
     * Finds this widget's layout by componentName; -1234 in a bound means not set, and set bounds
     * go to setProperty as Long. The key and value items run after the bounds, so an item named
     * "x" overrides left. Returns false when the state has no layouts or none for this widget.
     */
    public boolean applyState(PageState state) {
        if (state.layouts == null)
            return false;
        LayoutInfo layoutInfo = (LayoutInfo)state.layouts.get(this.componentName);
        if (layoutInfo == null)
            return false;
        if (layoutInfo.left != -1234L)
            setProperty(KEY_X, new Long(layoutInfo.left));
        if (layoutInfo.top != -1234L)
            setProperty(KEY_Y, new Long(layoutInfo.top));
        if (layoutInfo.width != -1234L)
            setProperty(KEY_WIDTH, new Long(layoutInfo.width));
        if (layoutInfo.height != -1234L)
            setProperty(KEY_HEIGHT, new Long(layoutInfo.height));
        int i = (layoutInfo.items == null) ? 0 : layoutInfo.items.size();
        for (int j = 0; j < i; j++) {
            KeyValue keyValue = (KeyValue)layoutInfo.items.elementAt(j);
            if (keyValue != null)
                setProperty(keyValue.key, keyValue.value);
        }
        return true;
    }

    /**
     * Tries each pending binding against context.getValue and drops it once a non-null value is
     * set. A null entry ends the pass early, and refresh runs after every pass even when nothing
     * resolved. Example: of three bindings, if only the second resolves, two stay pending and the
     * call returns false.
     */
    public boolean loadData(UiContext context) {
        if (bindingsResolved) {
            return true;
        }
        if (pendingBindings != null) {
            int I = 0;
            for (I = 0; I < this.pendingBindings.size(); I++) {
                PendingBinding pendingBinding = (PendingBinding)this.pendingBindings.elementAt(I);
                if (pendingBinding == null)
                    break;
                Object value = context.getValue(pendingBinding.expression);
                if (value != null) {
                    setProperty(pendingBinding.propertyName, value);
                    this.pendingBindings.removeElement(pendingBinding);
                    // Steps back after a removal so the next binding, now shifted into this slot,
                    // is not skipped.
                    I--;
                }
            }
            refresh();
            bindingsResolved = this.pendingBindings.size() == 0;
            return bindingsResolved;
        }
        return true;
    }

    public abstract boolean loadData(DataBuffer data);

    protected abstract void refresh();

    public abstract boolean createFromData(DataBuffer data, UiContext context, UiProvider provider);

    public abstract Object getProperty(String name);

    public void onActivate() {}

    public final Object getKey() {
        return this.key;
    }

    public final Vector getCommands() {
        return this.commands;
    }

    /**
     * Clears commands, children and bindings and drops the context and key; bindingsResolved keeps
     * its last value.
     */
    public void reset() {
        if (commands != null) {
            commands.removeAllElements();
        }
        commands = null;
        if (childList != null) {
            childList.removeAllElements();
        }
        childList = null;
        if (pendingBindings != null) {
            pendingBindings.removeAllElements();
        }
        pendingBindings = null;
        key = null;
        componentName = null;
        context = null;
    }
}
