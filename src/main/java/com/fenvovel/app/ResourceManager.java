/*
 * Opens and caches ResourceStore objects for modules, each built from a text ByteMap and a binary
 * ByteMap supplied by DataStoreRegistry, and applies downloaded module data to them. onModuleData
 * names each item with indexOfModule, then does one of three things: writes text strings or image
 * bytes into the matching store, collects browser data in cachedData, or saves preference trees to
 * store 28 while keeping the text and version of entries already saved there. The resources array
 * is static and guarded by BaseApplication.sLock, so every instance shares the open stores.
 * clearResources closes them, and getResource reopens them on demand.
 */
package com.fenvovel.app;

import java.util.Hashtable;

import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.module.ConfigStore;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.serverproxy.ServerProxyRegistry;

public abstract class ResourceManager implements Connection {
    /**
     * Set by setInstance. onModuleData keeps browser data in this instance's cachedData whichever
     * object receives the call, and getResource passes it to each store it opens.
     */
    protected static ResourceManager instance = null;

    /**
     * The index is the file number: file 0 (core-ri) uses stores 3 and 34, file 1 (modules) uses
     * stores 4 and 35, and file 2 (cserver) uses stores 17 and 36. Files 3 and 4 have no store
     * pair.
     */
    private static final String[] moduleNames = {
        "core-ri", "modules", "cserver", "browser", "tn60_nodes"
    };
    private static ResourceStore[] resources = new ResourceStore[moduleNames.length];
    public String locale = "en_US";

    public static ResourceManager getInstance() {
        return instance;
    }

    public static void setInstance(ResourceManager instance) {
        ResourceManager.instance = instance;
    }

    /**
     * Store 28 is tn60_preference_store. The write is flushed at once, and loadBytes reads the
     * same Integer key back.
     */
    public static void storeBytes(byte[] bytes, int storeId) {
        ByteMap store = DataStoreRegistry.getStore(28);
        store.put(new Integer(storeId), bytes);
        store.flush();
    }

    /**
     * Every slot is nulled, whether open or not, so the next getResource reopens it with the
     * current locale.
     */
    public static void clearResources() {
        synchronized (BaseApplication.sLock) {
            for (int i = 0; i < resources.length; i++) {
                if (resources[i] != null) {
                    resources[i].close();
                }
                resources[i] = null;
            }
        }
    }

    public static byte[] loadBytes(int storeId) {
        ByteMap store = DataStoreRegistry.getStore(28);
        return store.get(new Integer(storeId));
    }

    public boolean updating = false;

    private DataBuffer cachedData = null;

    public boolean loaded = false;

    /** The resource store of that file (getResource). */
    public final ResourceStore getStore(int file) {
        return getResource(file);
    }

    /**
     * Out-of-range files return null. The unlocked read is rechecked under sLock, so only one
     * store is opened per file. res1 takes the text store and res2 the binary one, and the store
     * opens in whatever locale is current at that moment.
     */
    public final ResourceStore getResource(int file) {
        if (file < 0 || file >= resources.length) {
            return null;
        }
        ResourceStore store = resources[file];
        if (store == null) {
            synchronized (BaseApplication.sLock) {
                if (resources[file] == null) {
                    ByteMap res1 = null;
                    ByteMap res2 = null;
                    // Files 3 and 4 match no case, so both maps reach open as null.
                    switch (file) {
                        case 0:
                            res2 = DataStoreRegistry.getStore(3);
                            res1 = DataStoreRegistry.getStore(34);
                            break;

                        case 1:
                            res2 = DataStoreRegistry.getStore(4);
                            res1 = DataStoreRegistry.getStore(35);
                            break;

                        case 2:
                            res2 = DataStoreRegistry.getStore(17);
                            res1 = DataStoreRegistry.getStore(36);
                            break;
                    }
                    resources[file] = AppContext.getInstance().getResources().open(moduleNames[file], res1, res2, ItemCache.getInstance().getItem(1), locale, AppContext.getInstance().getDataStore(), instance);
                }
                store = resources[file];
            }
        }
        return store;
    }

    /**
     * Matches substrings of the lowercased name in this order and returns the first hit, or -1 for
     * null or no match. For example, "Res_Modules_Image.Client" becomes 12 and
     * "x.page.bin.browser" becomes 3.
     */
    protected int indexOfModule(String name) {
        int item = -1;
        if (name == null) {
            return item;
        }
        String nameStr = (name.toLowerCase());
        if (nameStr.indexOf("res_modules_text.client") != -1) {
            item = 11;
        } else if (nameStr.indexOf("res_modules_image.client") != -1) {
            item = 12;
        } else if (nameStr.indexOf("res_core_ri_text.client") != -1) {
            item = 9;
        } else if (nameStr.indexOf("res_core_ri_image.client") != -1) {
            item = 10;
        } else if (nameStr.indexOf("cserver.client") != -1) {
            item = 2;
        } else if (nameStr.indexOf(".messages.bin.browser") != -1) {
            item = 5;
        } else if (nameStr.indexOf(".page.bin.browser") != -1 || nameStr.indexOf(".image.bin.browser") != -1) {
            item = 3;
        } else if (nameStr.indexOf("preference.client") != -1) {
            item = 6;
        } else if (nameStr.indexOf("preference_tnmaps.client") != -1) {
            item = 7;
        } else if (nameStr.indexOf("map_color.client") != -1) {
            item = 8;
        } else if (nameStr.indexOf("msg_rules.client") != -1) {
            item = 13;
        }
        return item;
    }

    /**
     * String 0 names the item. If data has no strings, item stays -1 and the call does nothing.
     */
    public void onModuleData(ConfigStore config, DataBuffer data) {
        int item = -1;
        if (data.getStringCount() > 0) {
            String name = data.readString(0);
            data.readString(1);
            item = indexOfModule(name);
        }
        ResourceStore res = null;
        // res is set only for the text and image items 9 to 12 and for cserver item 2. The text
        // and image loops below are the only code that reads it.
        if (item == 11 || item == 12) {
            res = getResource(1);
        } else if (item == 9 || item == 10) {
            res = getResource(0);
        } else if (item == 2) {
            res = getResource(2);
        } else if (item == 5 || item == 3) {
            // Browser items build a tree on the shared instance. A messages item is wrapped under
            // a child labelled .messages.bin.browser, while a page or image item is appended as
            // is. cachedData keeps growing until it is cleared or setMode(1) is called.
            if (instance.cachedData == null) {
                instance.cachedData = AppContext.getInstance().getDataStore().getBuffer();
            }
            byte[] bytes = data.getBinary();
            if (bytes != null) {
                if (item == 5) {
                    DataBuffer oldBuf = AppContext.getInstance().getDataStore().wrap(bytes, 0);
                    DataBuffer buf = AppContext.getInstance().getDataStore().getBuffer();
                    buf.writeString(".messages.bin.browser");
                    buf.appendChild(oldBuf);
                    instance.cachedData.appendChild(buf);
                } else if (item == 3) {
                    DataBuffer oldBuf = AppContext.getInstance().getDataStore().wrap(bytes, 0);
                    instance.cachedData.appendChild(oldBuf);
                }
            }
        } else if (item == 6) {
            byte[] bytes = data.getBinary();
            if (bytes != null) {
                applyServerTree(bytes);
            }
        } else if (item == 7) {
            byte[] bytes = data.getBinary();
            if (bytes != null) {
                DataBuffer ac = BaseApplication.getInstance().getDataFactory().wrap(bytes, 0);
                localizeTree(ac);
                ByteMap store = DataStoreRegistry.getStore(28);
                byte[] oldBytes = null;
                // Keyed by Integer id; if the saved tree repeats an id, the last one read wins.
                Hashtable table = new Hashtable();
                oldBytes = store.get(new Integer(119000007));
                if (oldBytes != null) {
                    DataBuffer tree = BaseApplication.getInstance().getDataFactory().wrap(oldBytes, 0);
                    for (int i = 0; i < tree.getChildCount(); i++) {
                        DataBuffer group = tree.getChild(i);
                        for (int j = 0; j < group.getChildCount(); j++) {
                            Integer key = new Integer(( int)group.getChild(j).readLong(0));
                            CompressedPayloadReader value = new CompressedPayloadReader(this);
				value.version = group.getChild(j).readLong(2);
				value.text = group.getChild(j).readString(1);
                            table.put(key, value);
                        }
                    }
                }
                for (int i = 0; i < ac.getChildCount(); i++) {
                    DataBuffer group = ac.getChild(i);
                    for (int j = 0; j < group.getChildCount(); j++) {
                        int key = ( int)group.getChild(j).readLong(0);
                        CompressedPayloadReader entry = (CompressedPayloadReader) table.get(new Integer(key));
                        if (entry != null) {
                            group.getChild(j).writeStringAt(entry.text, 1);
                            group.getChild(j).writeLongAt(entry.version, 2);
                        }
                    }
                }
                store.put(new Integer(119000007), ac.toByteArray());
                store.flush();
                ServerProxyRegistry.getInstance().getTraffic().refresh();
            }
        } else if (item == 8) {
            byte[] bytes = data.getBinary();
            if (bytes != null) {
                DataBuffer ac = BaseApplication.getInstance().getDataFactory().wrap(bytes, 0);
                ServerProxyRegistry.getInstance().getAudio().update(ac);
            }
        } else if (item == 13) {
            byte[] bytes = data.getBinary();
            if (bytes != null) {
                DataBuffer messageRules = BaseApplication.getInstance().getDataFactory().wrap(bytes, 0);
                BaseApplication.getInstance().getConfigStore().putSection(46, messageRules);
                BaseApplication.getInstance().getConfigStore().flush();
            }
        }
        // The binary is read, then cleared on data before parsing. Entry i pairs long i (the id)
        // with string i (the text), up to longCount. A failing put is swallowed, so the remaining
        // entries still load.
        if ((item == 11) || (item == 9)) {
            if (data.getBinary() != null) {
                byte[] bytes = data.getBinary();
                data.writeBytes(null);
                DataBuffer buf = AppContext.getInstance().getDataStore().wrap(bytes, 0);
                for (int i = 0; i < buf.longCount(); i++) {
                    long e = buf.readLong(i);
                    String v = buf.readString(i);
                    try {
                        res.putString(( int)e, res.unescape(v));
                    } catch (Throwable t) {
                    }
                }
            }
        } else if ((item == 12) || (item == 10)) {
            if (data.getBinary() != null) {
                byte[] bytes = data.getBinary();
                data.writeBytes(null);
                DataBuffer buf = AppContext.getInstance().getDataStore().wrap(bytes, 0);
                for (int i = 0; i < buf.getChildCount(); i++) {
                    DataBuffer packet = buf.getChild(i);
                    long ref = packet.readLong(0);
	            byte[] data2 = packet.getBinary();
	            packet.writeBytes(null);
                    if (data2 != null) {
                        res.putBytes(( int)ref, data2);
                    }
                    loaded = true;
                }
            }
        }
    }

    /**
     * An out-of-range id changes nothing. locale is set before getResource, so a store opened here
     * already uses the new locale, and an already open store reloads only when its locale differs.
     */
    public final void setLocale(String locale, int moduleId) {
        if (moduleId >= 0 && moduleId < resources.length) {
            this.locale = locale;
            ResourceStore res = getResource(moduleId);
            if (res != null && (!res.getLocale().equals(locale))) {
                res.load(locale);
            }
        }
    }

    /**
     * Uses the same merge as map preferences but under key 119000006, and only while traffic is
     * online and the map supports 1040. Otherwise the localized server tree is saved without the
     * saved values. The offline flag is cleared either way before saving, flushing and refreshing
     * traffic.
     */
    public void applyServerTree(byte[] bytes) {
        DataBuffer ac = (BaseApplication.getInstance().getDataFactory().wrap(bytes, 0));
        localizeTree(ac);
        ByteMap store = DataStoreRegistry.getStore(28);
        byte[] oldBytes = store.get(new Integer(119000006));
        if (!ServerProxyRegistry.getInstance().getTraffic().isOffline()) {
            if (ServerProxyRegistry.getInstance().getMap().isSupported(1040)) {
                Hashtable table = new Hashtable();
                if (oldBytes != null) {
                    DataBuffer tree = BaseApplication.getInstance().getDataFactory().wrap(oldBytes, 0);
                    for (int i = 0; i < tree.getChildCount(); i++) {
                        DataBuffer group = tree.getChild(i);
                        for (int j = 0; j < group.getChildCount(); j++) {
                            Integer key = new Integer(( int)group.getChild(j).readLong(0));
                            DisplayUtils entry = new DisplayUtils(this);
				entry.version = group.getChild(j).readLong(2);
				entry.text = group.getChild(j).readString(1);
                            table.put(key, entry);
                        }
                    }
                }
                for (int i = 0; i < ac.getChildCount(); i++) {
                    DataBuffer group = ac.getChild(i);
                    for (int j = 0; j < group.getChildCount(); j++) {
                        int key = ( int)group.getChild(j).readLong(0);
                        DisplayUtils entry = (DisplayUtils) table.get(new Integer(key));
                        if (entry != null) {
                            group.getChild(j).writeStringAt(entry.text, 1);
                            group.getChild(j).writeLongAt(entry.version, 2);
                        }
                    }
                }
            }
        }
        ServerProxyRegistry.getInstance().getTraffic().setOffline(false);
        store.put(new Integer(119000006), ac.toByteArray());
        store.flush();
        ServerProxyRegistry.getInstance().getTraffic().refresh();
    }

    /**
     * Unescapes through the core-ri store (file 0): string 0 of each first-level and second-level
     * node, and every string of third-level nodes. Deeper nodes are left alone. Returns false only
     * for null input.
     */
    public final boolean localizeTree(DataBuffer buf) {
        boolean b = false;
        if (buf == null) {
            return b;
        }
        ResourceStore res = getResource(0);
        for (int i = 0; i < buf.getChildCount(); i++) {
            DataBuffer b1 = buf.getChild(i);
            if (b1.getStringCount() > 0) {
                String title = b1.readString(0);
                String lt = res.unescape(title);
                b1.writeStringAt(lt, 0);
            }
            for (int j = 0; j < b1.getChildCount(); j++) {
                DataBuffer b2 = b1.getChild(j);
                if (b2.getStringCount() > 0) {
                    String title = b2.readString(0);
                    String lt = res.unescape(title);
                    b2.writeStringAt(lt, 0);
                }
                for (int k = 0; k < b2.getChildCount(); k++) {
                    DataBuffer b3 = b2.getChild(k);
                    for (int m = 0; m < b3.getStringCount(); m++) {
                        String s = b3.readString(m);
                        String lt = res.unescape(s);
                        b3.writeStringAt(lt, m);
                    }
                }
            }
        }
        b = true;
        return b;
    }

    public final DataBuffer getCachedData() {
        return cachedData;
    }

    public final void clearCachedData() {
        cachedData = null;
    }

    /**
     * The memory mode: 0 normal, 1 low memory (StartupFlow2), where the cached tree data is let go.
     */
    public int mode;

    /**
     * Only mode 1 drops cachedData; any other value is just stored.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            clearCachedData();
        }
    }

}
