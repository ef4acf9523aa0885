/*
 * Builds browser widgets and pages from DataBuffer descriptions and acts as their UiContext.
 * createWidget reads a type code from field 0 and picks the widget class; each widget gets this
 * factory as parent, and the widgets' createFromData calls getCurrent and casts the toolkit to
 * UiFactory, so the toolkit passed in must be one. From Ice Cream Sandwich on, addCallback queues
 * callbacks on the main looper and removeCallback then hands them to UiThreadDispatcher. The
 * toolkit is the only field changed after construction, by addItem.
 */
package com.fenvovel.module.browser.ui;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.Callback;
import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.UiThreadDispatcher;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public class BrowserViewFactory extends UiContext {

    /**
     * Passed only to MapPointItem widgets, type 25.
     */
    private AudioHost audioPlayer;
    /**
     * Used by the selection, item, display and callback methods and returned by getCurrent;
     * createWidget's uiProvider parameter is a different object that shadows it.
     */
    private Toolkit uiProvider;

    public BrowserViewFactory(AudioHost player, Toolkit uiFactory) {
        this.audioPlayer = player;
        this.uiProvider = uiFactory;
    }

    @Override
    public Page createPage(UiContext parent) {
        return new FrameNode(parent);
    }

    @Override
    public final com.fenvovel.browsercore.api.ui.Widget createWidget(DataBuffer dataBuffer, UiProvider uiProvider) {
        if (dataBuffer == null) {
            return null;
        }

        Widget widget = null;
        long sType = dataBuffer.readLong(0);

        // The cast keeps only the low 32 bits, so a stored 4294967299 (2^32 + 3) selects case 3.
        int layoutType = (int) sType;
        switch (layoutType) {
            case 1:
            case 2:
            case 12:
            case 15: {
                widget = new LabelElementHandler();
                widget.createFromData(dataBuffer, this, uiProvider);
                break;
            }

            case 3: {
                widget = new BrowserTextWidget();
                widget.createFromData(dataBuffer, this, uiProvider);
                break;
            }

            case 4: {
                widget = new BrowserProgressWidget();
                if (!widget.createFromData(dataBuffer, this, uiProvider)) {
                    widget = null;
                }
                break;
            }

            case 6: {
                widget = new ImageNode();
                if (!widget.createFromData(dataBuffer, this, uiProvider)) {
                    widget = null;
                }
                break;
            }

            case 7: {
                widget = new ContainerNode();
                if (!widget.createFromData(dataBuffer, this, uiProvider)) {
                    widget = null;
                }
                break;
            }

            case 8: {
                widget = createMenuView(dataBuffer, uiProvider);
                break;
            }

            case 9: {
                widget = createPanelView(dataBuffer, uiProvider);
                break;
            }

            case 11: {
                widget = new CheckListWidget();
                if (!widget.createFromData(dataBuffer, this, uiProvider)) {
                    widget = null;
                }
                break;
            }

            case 13: {
                widget = new DateTimeBrowserView();
                if (!widget.createFromData(dataBuffer, this, uiProvider)) {
                    widget = null;
                }
                break;
            }

            case 17: {
                widget = new ImageCheckItem();
                if (!widget.createFromData(dataBuffer, this, uiProvider)) {
                    widget = null;
                }
                break;
            }

            case 20: {
                widget = new SelectableList();
                if (!widget.createFromData(dataBuffer, this, uiProvider)) {
                    widget = null;
                }
                break;
            }

            case 21: {
                widget = new ListNode();
                if (!widget.createFromData(dataBuffer, this, uiProvider)) {
                    widget = null;
                }
                break;
            }

            case 22: {
                widget = new ToggleNode();
                if (!widget.createFromData(dataBuffer, this, uiProvider)) {
                    widget = null;
                }
                break;
            }

            case 23: {
                widget = new FocusBackgroundPage();
                if (!widget.createFromData(dataBuffer, this, uiProvider)) {
                    widget = null;
                }
                break;
            }

            case 24: {
                widget = new PoiNode();
                if (!widget.createFromData(dataBuffer, this, uiProvider)) {
                    widget = null;
                }
                break;
            }

            case 25: {
                widget = new MapPointItem(audioPlayer);
                if (!widget.createFromData(dataBuffer, this, uiProvider)) {
                    widget = null;
                }
                break;
            }

            case 2011: {
                widget = new InputElementHandler();
                if (!widget.createFromData(dataBuffer, this, uiProvider)) {
                    widget = null;
                }
                break;
            }

            case 2013: {
                // a group of entries: the last child's widget is returned
                widget = null;
                // Each child goes through a recursive call, so a child may itself be a group; with
                // no children the result stays null.
                for (int i = 0; i < dataBuffer.getChildCount(); i++) {
                    DataBuffer slicedBuffer = dataBuffer.getChild(i);
                    widget = createWidget(slicedBuffer, uiProvider);
                }
                break;
            }

            case 7777: {
                widget = new BrowserElementWidget();
                if (!widget.createFromData(dataBuffer, this, uiProvider)) {
                    widget = null;
                }
                break;
            }

            case 7778: {
                widget = new ImagePage();
                if (!widget.createFromData(dataBuffer, this, uiProvider)) {
                    widget = null;
                }
                break;
            }

            case 7779: {
                widget = new TextItem();
                if (!widget.createFromData(dataBuffer, this, uiProvider)) {
                    widget = null;
                }
                break;
            }

            // Codes 5, 10, 14, 16, 18, 19 and every other value not listed end here.
            default: {
                widget = null;
            }
        }
        return widget;
    }

    @Override
    public final com.fenvovel.browsercore.api.ui.Widget createWidgets(Vector values) {
        ProgressNode progressNode = new ProgressNode(values);
        if (!progressNode.createFromData(null, this, null)) {
            return null;
        }
        return progressNode;
    }

    /**
     * The selection, item and lookup methods ignore their arguments and ask the toolkit for an
     * object created with 0.
     */
    @Override
    public final Object getSelection() {
        return uiProvider.createContainer(0);
    }

    @Override
    public final Object getItemAt(int index) {
        return uiProvider.createLayoutManager(0);
    }

    /**
     * The toolkit must be a UiFactory here; true is always passed as the flag.
     */
    @Override
    public final Object findItem(int id, boolean flag) {
        boolean panelAvailable = true;
        return ((UiFactory)uiProvider).createCheckWidget(0, panelAvailable);
    }

    /**
     * Example: "local:42" asks the toolkit for display 42 with its resources; "local:abc" returns
     * null at once without the parent lookup; a null key, another prefix or a null display fall
     * back to super.getValue.
     */
    @Override
    public final Object getValue(String key) {
        Object value = null;

        if (key != null) {
            if (key.startsWith("local:")) {
                // 6 is the length of "local:".
                String nodeStr = key.substring(6);
                int node = 0;
                try {
                    node = Integer.parseInt(nodeStr);
                } catch (NumberFormatException e) {
                    return value;
                }
                value = uiProvider.createDisplay(node, 0, uiProvider.getResources());
            }
        }

        if (value == null) {
            value = super.getValue(key);
        }

        return value;
    }

    @Override
    public final Object parseValue(byte[] values, String key) {
        return uiProvider.decodeNamedDisplay(values, key);
    }

    @Override
    public final void addCallback(Callback callback) {
        // From Ice Cream Sandwich on, the main looper's queue hands the callback to removeCallback,
        // which runs it on the UI thread after what runs now, in the order the callbacks were
        // added (a page's ON_LOAD action before its PostSwapTask). Older releases post it through
        // the toolkit directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            new Handler(Looper.getMainLooper()).post(new AsyncShowThread(this, callback));
        } else {
            uiProvider.postCallback(new ShowCallbackAdapter(this, callback));
        }
    }

    /**
     * Replaces the toolkit for every later call and for getCurrent, so widgets built afterwards
     * use the new one; a non-Toolkit item throws ClassCastException.
     */
    @Override
    public final void addItem(Object item) {
        this.uiProvider = (Toolkit)item;
    }

    /**
     * Used for type 9; null when the drop-down widget cannot be built from the data.
     */
    public Widget createPanelView(DataBuffer data, UiProvider uiProvider) {
        Widget widget = new DropDownWidget();
        if (!widget.createFromData(data, this, uiProvider)) {
            return null;
        }

        return widget;
    }

    /**
     * The dialog build result is not checked, so a DialogItem is always returned.
     */
    @Override
    public final Widget createWidgetList(Vector widgets) {
         DialogItem dialogItem = new DialogItem();
         dialogItem.buildDialog(widgets, this);
         return dialogItem;
    }

    @Override
    public final Object getCurrent() {
        return uiProvider;
    }

    /**
     * Reached from AsyncShowThread on the main looper; the dispatcher receives the callback
     * wrapped with this factory in a ClickListenerAdapter.
     */
    @Override
    public final void removeCallback(Callback callback) {
        UiThreadDispatcher.getInstance().postAction(new ClickListenerAdapter(this, callback));
    }

    /**
     * Used for type 8 and protected, so a subclass can return another menu widget; null when
     * building fails.
     */
    protected Widget createMenuView(DataBuffer data, UiProvider uiProvider) {
        Widget widget = new MenuBrowserView();
        if (!widget.createFromData(data, this, uiProvider)) {
            return null;
        }

        return widget;
    }

    /**
     * Always reports not ready.
     */
    @Override
    public final boolean isReady() {
        BaseApplication.getInstance();
        return false;
    }
}
