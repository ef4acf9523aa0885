/*
 * Base for browser widgets whose key is a uilite Component: it localizes menu labels before
 * attaching them as commands and reads properties through BrowserUiUtils. resolveVariable links
 * properties to "$name" variables with two tables, so a value can arrive before or after its
 * property is bound, and applies it through the subclass's setProperty.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.ui.MenuItem2;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.framework.uilite.Component;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class BaseBrowserView extends com.fenvovel.browsercore.api.ui.Widget {

    /**
     * Variable name to the last plain string seen for it.
     */
    private Hashtable pendingValues = new Hashtable();
    protected Hashtable variables = new Hashtable();

    public BaseBrowserView() {
    }

    /**
     * Labels are localized in place on the MenuItem2 objects, so the caller's vector changes;
     * commands are added only when key is a Component.
     */
    @Override
    public void populate(Vector data, UiContext parent) {
        for (int i = 0; i < data.size(); i++) {
            if (data.elementAt(i) instanceof MenuItem2) {
                MenuItem2 item = (MenuItem2)data.elementAt(i);
                item.label = localize(item.label);
            }
        }

        if (key != null && key instanceof Component) {
            BrowserUiUtils.addMenuCommands((Component) key, data, parent);
        }
    }

    /**
     * Example: ("text", "text", "$title") binds text to title and returns false if nothing is
     * pending; a later ("text", "title", "Hello") finds that binding, calls setProperty("text",
     * "Hello"), records title=Hello and returns true. Non-string values return false.
     */
    protected final boolean resolveVariable(String property, String key, Object value) {
        if (value instanceof String) {

            String objStr = (String)value;

            if (key.equalsIgnoreCase(property)) {
                if (objStr instanceof String && objStr.startsWith("$")) {
                    String variable = objStr.substring(1);
                    variables.put(property, variable);

                    if (pendingValues.containsKey(variable)) {
                        setProperty(property, (String)pendingValues.get(variable));
                        return true;
                    }
                }
            }

            // The loop compares ignoring case and keeps the first binding the enumeration yields,
            // so of two properties bound to one variable only that one is set.
            if (variables.containsValue(key)) {
                if (objStr instanceof String) {
                    Hashtable vTable = variables;
                    String prop = null;
                    Enumeration enu = vTable.keys();
                    while (enu.hasMoreElements()) {
                        Object variable = enu.nextElement();
                        if (vTable.get(variable) instanceof String) {
                            String var = (String)vTable.get(variable);
                            if (var.equalsIgnoreCase(key)) {
                                prop = (String)variable;
                                break;
                            }
                        }
                    }

                    if (property.equalsIgnoreCase(prop)) {
                        setProperty(property, objStr);
                        pendingValues.put(key, objStr);
                        return true;
                    }
                }
            }

            // A "$" string is a binding, not a value, so it is never stored as pending.
            if (!objStr.startsWith("$")) {
                pendingValues.put(key, objStr);
            }
        }
        return false;
    }

    @Override
    public Object getProperty(String key) {
        if (key.equalsIgnoreCase(com.fenvovel.browsercore.api.ui.Widget.KEY_NAME)) {
            return componentName;
        } else {
            return BrowserUiUtils.getProperty((Component) super.key, key);
        }
    }

    @Override
    protected void refresh() {
        ((Component) key).invalidateAll();
    }
}
