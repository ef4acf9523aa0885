/*
 * Loads bundled module nodes from application resources and refreshes the browser's stored data at
 * startup. The static loaders read a node under /global/<locale>/modules or /global/all/modules
 * and wrap it as a three-entry buffer: the node name, an empty string, then the raw bytes. They
 * return null when the resource is absent. An instance holds one BrowserDataLoader plus the
 * stop-checking task and progress view given to its constructor. start either runs refresh at once
 * or queues the loader on thread 4. refresh compares the stored title with AppSettings' title to
 * decide whether to reload browser data, flush stores and resend bundle and meta requests.
 */
package com.fenvovel.module.entry;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.thread.Task;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.browser.BrowserDataLoader;
import com.fenvovel.module.browser.ProgressListener;
import com.fenvovel.module.entry.bar.MetaLoader;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.TypedRecordStore;

import java.util.Vector;

public final class BrowserModuleLoader {
    /**
     * Shared by all instances; each new loader resets it to -1.
     */
    public static int lastState = -1;

    /**
     * Node resource names, public and non-final, so other code can replace them before they are
     * used.
     */
    public static String bundleNodeName = "preference_bundle.client.node";
    public static String liteNodeName = "preference_lite.client.node";
    /** The bundled module nodes of the preset spots and of the bar menu (named like the others). */
    public static String SERVER_PRESET_SPOTS_NODE = "preset_spots.client.node";
    public static String SERVER_BAR_MENU_NODE = "bar_menu.client.node";

    /**
     * Created once per loader from the application's data factory; refresh, start and stop all act
     * on this same instance, and start may hand it to thread 4 as a job.
     */
    private BrowserDataLoader browserTask;
    private ProgressListener browserView;
    /**
     * Holds the last value isReady read from record 1017; only isReady writes it.
     */
    private boolean loaded;
    /**
     * Checked in refresh right after browser data is loaded, so a stopped task returns before the
     * title record is written and before the store is flushed.
     */
    private Task listener;

    public BrowserModuleLoader(Task listener, ProgressListener view) {
        super();
        this.listener = listener;
        browserView = view;
        browserTask = new BrowserDataLoader(BaseApplication.getInstance().getDataFactory());
        lastState = -1;
    }

    /**
     * Locale segment of the resource path, so the same node name resolves to a per-locale copy;
     * e.g. locale "en" gives /global/en/modules/<node>.
     */
    public static String getGlobalName() {
        return ResourceManager.getInstance().locale;
    }

    public static DataBuffer loadPreferences() {
        AppSettings.getInstance();
        byte[] b = DisplayNameFormatter.readResource("/global/" +
                getGlobalName() + "/modules/preference.client.node");
        // No buffer is taken from the factory when the resource is missing, so callers get null
        // rather than an empty buffer.
        DataBuffer temp = (b == null) ? null : BaseApplication.getInstance().getDataFactory()
                .getBuffer();
        if (b != null) {
            temp.add("preference.client.node");
            temp.add("");
            temp.add(b);
        }
        return temp;
    }

    /**
     * Same as loadPreferences for any node name in the locale's folder; e.g.
     * "bar_menu.client.node" reads /global/<locale>/modules/bar_menu.client.node, and that name is
     * also the buffer's first entry.
     */
    public static DataBuffer loadModuleData(String resName) {
        byte[] b = DisplayNameFormatter.readResource(
                "/global/" + getGlobalName() + "/modules/" + resName);
        DataBuffer temp = (b == null) ? null : BaseApplication.getInstance().getDataFactory()
                .getBuffer();
        if (b != null) {
            temp.add(resName);
            temp.add("");
            temp.add(b);
        }
        return temp;
    }

    /**
     * Unlike the locale loaders, the path is fixed under /global/all, so every locale gets the
     * same map colour node.
     */
    public static DataBuffer loadMapColor() {
        byte[] b = DisplayNameFormatter.readResource(
                "/global/all/modules/" + "map_color.client.node");
        DataBuffer temp = (b == null) ? null : BaseApplication.getInstance().getDataFactory()
                .getBuffer();
        if (b != null) {
            temp.add("map_color.client.node");
            temp.add("");
            temp.add(b);
        }
        return temp;
    }

    /**
     * The bundled default of the resource icon node the server sends as
     * "res_core_ri_image.client.node" (StartupFlow.onDataLoaded), in the same shape.
     */
    public static DataBuffer loadDefaultResourceIcons() {
        byte[] b = DisplayNameFormatter.readResource(
                "/global/all/modules/" + "res_core_ri_image.client.node");
        DataBuffer temp = (b == null) ? null : BaseApplication.getInstance().getDataFactory()
                .getBuffer();
        if (b != null) {
            temp.add("res_core_ri_image.client.node");
            temp.add("");
            temp.add(b);
        }
        return temp;
    }

    /**
     * Same shape as loadMapColor, for the message rules node in the shared folder; null when
     * absent.
     */
    public static DataBuffer loadMsgRules() {
        byte[] b = DisplayNameFormatter.readResource(
                "/global/all/modules/" + "msg_rules.client.node");
        DataBuffer temp = (b == null) ? null : BaseApplication.getInstance().getDataFactory()
                .getBuffer();
        if (b != null) {
            temp.add("msg_rules.client.node");
            temp.add("");
            temp.add(b);
        }
        return temp;
    }

    /**
     * Reloads browser data when the stored title differs from AppSettings' title, or when cached
     * data was gathered; fontsLoaded only decides whether the browser task runs at the end.
     */
    private void refresh(boolean fontsLoaded) {
        TypedRecordStore store = ServerProxyRegistry.getInstance().getRecordStore();
        DataBuffer temp = null;
        DataBuffer group = null;
        // Only when ready are bar bundles processed and the cached image node merged into temp;
        // otherwise temp and group stay null, and only a title change can trigger a reload.
        if (isReady()) {
            StartupFlow.processBarBundles(ServerProxyRegistry.getInstance().getSearch().loadBundles(false, true));
            ServerProxyRegistry.getInstance().getSearch().open();
            temp = ResourceManager.getInstance().getCachedData();
            // The search cache is keyed by the hash code of the node name, so the lookup must use
            // exactly this string's hashCode.
            byte[] b = (byte[]) ServerProxyRegistry.getInstance().getSearch().cache
                    .get(Integer.valueOf("Common.image.bin.browser.node".hashCode()));
            if (b != null) group = BaseApplication.getInstance().getDataFactory().wrap(b, 0);
            if (group != null) {
                for (int i = 0; i < group.size(); i++) {
                    temp.append(group.getChild(i));
                }
            }

            // The image node's children are already appended to temp, so group is reused for the
            // buffer stored under record 1019.
            ServerProxyRegistry.getInstance().getSearch().close();
            group = store.getBuffer(1019);
        }
        String lastBrowserVersion = store.getString(1012);
        // Also true when nothing is stored under 1012 yet, since String.equals returns false for a
        // null argument.
        boolean browserUpdated = !AppSettings.getInstance().title
                .equals(lastBrowserVersion);

        // Each child whose first string contains ".page.bin.browser.node" has its stored browser
        // data deleted under the prefix before that suffix; e.g. "home.page.bin.browser.node"
        // deletes "home".
        if (group != null) {
            for (int i = 0; i < group.size(); i++) {
                String module = group.getChild(i).readString(0);
                if (module != null) {
                    int index = module.indexOf(".page.bin.browser.node");
                    if (index != -1) {
                        String nodeName = module.substring(0, index);
                        BrowserCore.getInstance().deleteStoredData(nodeName);
                    }
                }
            }

            // The responses are stored, then record 1019 is removed so the same buffer is not
            // applied again on the next refresh.
            ServerProxyRegistry.getInstance().getDataStore().storeResponses(group);
            store.remove(1019);
        }

        if (browserUpdated || temp != null) {
            if (browserUpdated) {
                // On a title change, record 1013 is reset to 0 before any reload, and stores 11
                // and 12 are flushed unless the token equals "AIO".
                store.put(1013, 0);
                if (!"AIO".equals(AppSettings.getInstance().token)) {
                    DataStoreRegistry.getStore(11).flush();
                    DataStoreRegistry.getStore(12).flush();
                }
            }
            // Stop without flushing when loading failed or the task was stopped
            if (!browserTask.loadBrowserData(false, temp) || listener != null && listener.isStopped()) {
                return;
            }
            // Only after a successful load on a title change are bundle messages sent and the meta
            // lists submitted for both scene values, true then false; an empty list sends nothing.
            // The title is written to 1012 last, so an interrupted run repeats this work next
            // time.
            if (browserUpdated) {
                browserTask.sendBundleMessages(false);
                MetaLoader loader = new MetaLoader();
                boolean[] scenes = {true, false};
                for (int i = 0; i < scenes.length; i++) {
                    boolean scene = scenes[i];
                    Vector items = loader.loadMetaList(scene);
                    if (items.size() > 0) {
                        MetaLoader.submitItem(scene, MetaLoader.buildRequest(scene, items));
                    }
                }
                store.put(1012,
                        AppSettings.getInstance().title);
            }
            // Only refreshAll passes true here, so only that path runs the browser task inline.
            if (browserUpdated && fontsLoaded) {
                browserTask.run(0);
            }
        }
        // Flushed on every path except the early return above.
        store.flush();
    }

    /**
     * With fontsLoaded false, runs refresh synchronously and then reports 99 percent. With true,
     * it compares the title with record 1013 and, when they differ, queues browserTask on thread 4
     * instead of refreshing.
     */
    public void start(boolean fontsLoaded) {
        // the browser flow is up (a commute alert waits for it; a restart clears it)
        ModuleFactory.getInstance().getBrowser().getDefaultDelegate().setSuspended(true);
        // The view is attached before any loading, so both refresh and the queued task report
        // through it.
        browserTask.setProgressListener(browserView);
        browserTask.loadMessageFiles();
        if (!fontsLoaded) {
            refresh(false);
            browserView.setProgress(99);
        } else {
            String lastBrowserVersion = ServerProxyRegistry.getInstance().getRecordStore().getString(1013);
            boolean browserUpdated = !AppSettings.getInstance().title
                    .equals(lastBrowserVersion);
            if (browserUpdated) {
                ThreadRegistry.getThread(4).start();
                ThreadRegistry.getThread(4).addJob(browserTask);
            }
        }
    }

    /**
     * Re-reads record 1017 on every call; ready needs both that flag and a non-empty browser store
     * in the search proxy.
     */
    public boolean isReady() {
        loaded = ServerProxyRegistry.getInstance().getRecordStore()
                .getBoolean(1017);
        boolean empty = ServerProxyRegistry.getInstance().getSearch().browserStore.size() == 0;
        return loaded && !empty;
    }

    public void stop() {
        // Stops only the data loader; refresh separately polls the listener's isStopped.
        if (browserTask != null) browserTask.stop();
    }

    /**
     * Fonts-loaded entry: refresh(true) may also run browserTask at its end.
     */
    public void refreshAll() {
        refresh(true);
    }
}
