/*
 * Abstract source of values and widget factories for pages. getValue answers a key first from the
 * local values table, which putBytes fills with parsed byte data. Otherwise it asks the resource
 * store and remembers each key the store could not supply. localizeKey translates a key through
 * the listener and records the reverse mapping so getOriginalKey can undo it.
 */
package com.fenvovel.browsercore.api.ui;

import com.fenvovel.browsercore.api.BrowserController;
import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.framework.DataCache;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

import java.util.Hashtable;
import java.util.Vector;

public abstract class UiContext {
    private Hashtable values;
    private Hashtable keyMap;
    private BrowserController listener;
    /**
     * Keys the resource store returned null for, each listed once; null until the first store
     * lookup.
     */
    private Vector unresolvedKeys;

    public DataCache resourceStore;
    public DataFactory dataSet;

    public abstract Page createPage(UiContext context);

    public abstract Widget createWidget(DataBuffer data, UiProvider provider);

    public abstract Widget createWidgets(Vector items);

    public abstract Object getSelection();

    public abstract Object getItemAt(int index);

    public abstract Object findItem(int index, boolean flag);

    public UiContext() {
        values = new Hashtable();
        keyMap = new Hashtable();
    }

    /**
     * A null or empty key, a missing store and any RuntimeException during lookup all yield null.
     */
    public Object getValue(String key) {
        if (key == null || key.equals(""))
            return null;
        try {
            if (values != null)
                if (values.containsKey(key))
                    return values.get(key);
            if (resourceStore == null)
                return null;
            Object object = resourceStore.getValue(key);
            if (unresolvedKeys == null)
                unresolvedKeys = new Vector();
            // A found value returns without touching the list, and a key already listed is not
            // added twice.
            if (object != null || unresolvedKeys.contains(key))
                return object;
            unresolvedKeys.addElement(key);
            return null;
        } catch (RuntimeException RTe) {
            return null;
        }
    }

    public abstract Object parseValue(byte[] bytes, String type);

    public final void setListener(BrowserController uiListener) {
        listener = uiListener;
    }

    public abstract void addCallback(Callback callback);

    public abstract void addItem(Object icon);

    public final void putBytes(String key, byte[] bytes) {
        // Parsing runs even for an empty key, but only a non-null result under a non-empty key is
        // stored.
        Object parsed = parseValue(bytes, "");
        if (values == null)
            values = new Hashtable();
        if (parsed != null && key != null && key.length() > 0)
            values.put(key, parsed);
    }

    public abstract Widget createWidgetList(Vector items);

    public abstract Object getCurrent();

    /**
     * setListener must be called first. When two keys share one localized form, keyMap keeps only
     * the later original.
     */
    public final String localizeKey(String key) {
        String localizedKey = listener.lookup(key);
        keyMap.put(localizedKey, key);
        return localizedKey;
    }

    public abstract void removeCallback(Callback callback);

    public final String getOriginalKey(String index) {
        return (String) keyMap.get(index);
    }

    public abstract boolean isReady();

    public final void clearValues() {
        if (values != null)
            values.clear();
    }

    public final Vector getUnresolvedKeys() {
        return unresolvedKeys;
    }
}
