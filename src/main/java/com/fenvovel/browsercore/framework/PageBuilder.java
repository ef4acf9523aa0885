/*
 * Turns a tree of DataBuffer nodes into a Page, and each node carries its type in long 0.
 * createView checks the root's type, copies the root's strings and flags onto a page made by the
 * UiContext, and then makes two passes over the root's children. The first pass builds page
 * elements from type-88 children and hands type-102 binaries to the host. After createFromData,
 * the second pass sends every child to applyOperation, which dispatches on type to add widgets,
 * observers, script entries, compiled script, saved states or menu items. A false result from
 * applyOperation discards the whole page.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.browsercore.api.ui.ComponentHost;
import com.fenvovel.browsercore.api.ui.KeyValue;
import com.fenvovel.browsercore.api.ui.LayoutInfo;
import com.fenvovel.browsercore.api.ui.MenuItem2;
import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.browsercore.api.ui.PageState;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.browsercore.script.ScriptCall;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

import java.util.Hashtable;
import java.util.Vector;

final class PageBuilder implements ViewFactory {
    /**
     * Creates the page and its widgets and holds host values; createView clears those values each
     * time it meets a type-102 child.
     */
    private UiContext host;
    /**
     * Wraps byte arrays for script data and binaries, and is handed to every BrowserSession built
     * here.
     */
    private DataFactory dataSource;

    public PageBuilder(UiContext uiContext, DataFactory dataFactory) {
        this.host = uiContext;
        this.dataSource = dataFactory;
    }

    /**
     * Applies one child node to uiPage by the type in its long 0 and reports success; a null
     * argument gives false, which makes createView drop the page. Unknown types, including 88 and
     * 102 already handled in createView's first pass, return true and change nothing.
     */
    private boolean applyOperation(DataBuffer dataBuffer, Page uiPage) {
        boolean result;
        if (dataBuffer == null || uiPage == null) {
            return false;
        }
        switch ((int) dataBuffer.readLong(0)) {
            // Builds each child as a widget tree and passes each top-level widget to the page;
            // children the host cannot build are skipped.
            case 98:
                for (int i = 0; i < dataBuffer.getChildCount(); i++) {
                    Widget widget = buildWidget(dataBuffer.getChild(i), uiPage);
                    if (widget != null) {
                        uiPage.hasComponent(widget);
                    }
                }
                return true;
            // Adds each child as a named script observer and stops with false at the first child
            // that yields no NamedData.
            case 100:
                int i2 = 0;
                while (true) {
                    if (i2 >= dataBuffer.getChildCount()) {
                        result = true;
                        break;
                    }
                    NamedData scriptData = buildScriptData(dataBuffer.getChild(i2));
                    if (scriptData == null) {
                        result = false;
                        break;
                    }
                    uiPage.addObserver(scriptData);
                    i2++;
                }
                return result;
            // Appends strings from index 1 onwards to the page script and marks the page loaded.
            case 101:
                uiPage.script.addAll(dataBuffer);
                uiPage.loaded = true;
                return true;
            // Each child becomes a PageState with its row and column from longs 1 and 2 and its
            // value from string 0. Each grandchild is a layout keyed by its string 0, and that
            // layout's own children are key/value pairs taken from strings 0 and 1. A repeated
            // layout key replaces the earlier layout in the same state.
            case 104:
                for (int i3 = 0; i3 < dataBuffer.getChildCount(); i3++) {
                    DataBuffer slice = dataBuffer.getChild(i3);
                    PageState state = new PageState();
                    state.rowIndex = (int) slice.readLong(1);
                    state.columnIndex = (int) slice.readLong(2);
                    state.value = slice.readString(0);
                    for (int i4 = 0; i4 < slice.getChildCount(); i4++) {
                        DataBuffer slice2 = slice.getChild(i4);
                        String layoutKey = slice2.readString(0);
                        LayoutInfo layoutInfo = new LayoutInfo();
                        for (int i5 = 0; i5 < slice2.getChildCount(); i5++) {
                            DataBuffer slice3 = slice2.getChild(i5);
                            KeyValue keyValue = new KeyValue();
                            keyValue.key = slice3.readString(0);
                            keyValue.value = slice3.readString(1);
                            // Collections are created on first use, so a layout or state with no
                            // entries keeps them null.
                            if (layoutInfo.items == null) {
                                layoutInfo.items = new Vector<>();
                            }
                            layoutInfo.items.addElement(keyValue);
                        }
                        // Longs 1 to 4 hold left, top, width and height, so the bounds are read
                        // only when longCount() exceeds 4.
                        if (slice2.longCount() > 4) {
                            layoutInfo.left = slice2.readLong(1);
                            layoutInfo.top = slice2.readLong(2);
                            layoutInfo.width = slice2.readLong(3);
                            layoutInfo.height = slice2.readLong(4);
                        }
                        if (state.layouts == null) {
                            state.layouts = new Hashtable<>();
                        }
                        state.layouts.put(layoutKey, layoutInfo);
                    }
                    if (uiPage.states == null) {
                        uiPage.states = new Vector<>();
                    }
                    uiPage.states.addElement(state);
                }
                return true;
            // Loads compiled script fragments from the node's binary and strings into the page
            // script.
            case 106:
                uiPage.script.load(dataBuffer);
                uiPage.loaded = true;
                return true;
            // Types 800 and 900 break out of the switch instead of returning, so only they reach
            // the wrap of the node's binary below; type 900 first fills the page with menu items
            // built from the node.
            case 800:
                break;
            case 900:
                uiPage.populate(Widget.buildMenuItems(uiPage, dataBuffer), this.host);
                break;
            default:
                return true;
        }
        this.dataSource.wrap(dataBuffer.getBinary(), 0);
        return true;
    }

    /**
     * Builds a session only from a node whose long 0 is 888, and returns null otherwise. The
     * session takes the page's next id as its state, and strings 0 to 2 give its title, subtitle
     * and label; a summary is read only when a fourth string exists.
     */
    private BrowserSession buildPageElement(DataBuffer dataBuffer, Page uiPage) {
        if (dataBuffer == null) {
            return null;
        }
        if (888 != ((int) dataBuffer.readLong(0))) {
            return null;
        }
        BrowserSession browserSession = new BrowserSession(this.dataSource);
        browserSession.view = new MenuItem2();
        browserSession.setState(uiPage.nextId());
        browserSession.title = dataBuffer.readString(0);
        browserSession.subtitle = dataBuffer.readString(1);
        browserSession.setLabel(dataBuffer.readString(2));
        if (dataBuffer.getStringCount() > 3) {
            browserSession.summary = dataBuffer.readString(3);
        }
        // Child 0, when present, supplies the delay and mode from longs 0 and 1, the url and
        // detail text from strings 0 and 1, and history entries from its own children.
        DataBuffer child = dataBuffer.getChild(0);
        if (child != null) {
            browserSession.setDelay((int) child.readLong(0));
            browserSession.mode = (int) child.readLong(1);
            browserSession.setUrl(child.readString(0));
            browserSession.detail = child.readString(1);
            // Turn escaped "\n" sequences into real line breaks
            int escape = browserSession.detail.indexOf("\\n");
            // Each pass replaces the first backslash-n pair with a newline and searches again; for
            // example, a, backslash, n, b becomes a, newline, b, and a pair at the very end leaves
            // an empty tail.
            while (escape != -1) {
                StringBuilder text = new StringBuilder().append(browserSession.detail.substring(0, escape)).append('\n');
                browserSession.detail = text.append(browserSession.detail.length() > escape + 2 ? browserSession.detail.substring(escape + 2) : "").toString();
                escape = browserSession.detail.indexOf("\\n");
            }
            int i = 0;
            while (true) {
                int i2 = i;
                if (i2 >= child.getChildCount()) {
                    break;
                }
                NamedData scriptData = buildScriptData(child.getChild(i2));
                if (scriptData != null) {
                    browserSession.addHistoryEntry(scriptData);
                }
                i = i2 + 1;
            }
        }
        // The menu view shows the subtitle, uses the session state as its index and the raw mode
        // as its spacing; the mode bits then map to view flags.
        browserSession.view = new MenuItem2();
        browserSession.view.label = browserSession.subtitle;
        browserSession.view.index = browserSession.getState();
        browserSession.view.spacing = browserSession.mode;
        if ((browserSession.mode & 1) != 0) {
            browserSession.view.flags |= 2;
        }
        // -130 masks every bit except 0x01 and 0x80, so flag 1 is set when any other mode bit is
        // on; mode 0x81 adds flags 2 and 4 but not 1, while mode 0x02 adds only flag 1.
        if ((browserSession.mode & -130) != 0) {
            browserSession.view.flags |= 1;
        }
        if ((browserSession.mode & 0x80) != 0) {
            browserSession.view.flags |= 4;
        }
        // Child 1, when present, lists cache policies, and each slice gives maxEntries from long
        // 0, an optional priority from long 1 and every one of its strings as an item. The prefix
        // comes from any grandchild whose long 0 is 1002, and the last non-null one wins.
        DataBuffer child3 = dataBuffer.getChild(1);
        if (child3 == null) {
            return browserSession;
        }
        for (int i4 = 0; i4 < child3.getChildCount(); i4++) {
            DataBuffer slice = child3.getChild(i4);
            if (slice != null) {
                CachePolicy cachePolicy = new CachePolicy();
                cachePolicy.maxEntries = (int) slice.readLong(0);
                if (slice.longCount() > 1) {
                    cachePolicy.priority = (int) slice.readLong(1);
                }
                for (int i5 = 0; i5 < slice.getStringCount(); i5++) {
                    String item = slice.readString(i5);
                    if (cachePolicy.items == null) {
                        cachePolicy.items = new Vector<>();
                    }
                    cachePolicy.items.addElement(item);
                }
                if (slice.getChildCount() > 0) {
                    for (int i6 = 0; i6 < slice.getChildCount(); i6++) {
                        DataBuffer slice2 = slice.getChild(i6);
                        if (slice2 != null && 1002L == slice2.readLong(0)) {
                            String prefix = slice2.readString(0);
                            if (prefix != null) {
                                cachePolicy.prefix = prefix;
                            }
                        }
                    }
                }
                browserSession.addStep(cachePolicy);
            }
        }
        return browserSession;
    }

    /**
     * Uses string 0 as the key and, as the value, child 0's bytes wrapped by the data factory from
     * offset 0.
     */
    private NamedData buildScriptData(DataBuffer dataBuffer) {
        NamedData namedData = new NamedData();
        namedData.key = dataBuffer.readString(0);
        namedData.value = this.dataSource.wrap(dataBuffer.getChild(0).toByteArray(), 0);
        return namedData;
    }

    /**
     * Asks the host to create a widget for the node and gives it the next page id before any child
     * is built. If the widget is a ComponentHost with component nodes, each node is built
     * recursively and attached both to the parent and directly to the page; release() is then
     * called on the parent. Children the host rejects are dropped.
     */
    private Widget buildWidget(DataBuffer dataBuffer, Page uiPage) {
        Vector components;
        Widget widget = this.host.createWidget(dataBuffer, uiPage);
        if (widget == null) {
            return null;
        }
        widget.setProperty(Widget.KEY_ID, new Long(uiPage.nextId()));
        if ((widget instanceof ComponentHost) && (components = ((ComponentHost) widget).getComponents()) != null && components.size() > 0) {
            for (int i = 0; i < components.size(); i++) {
                Widget child = buildWidget((DataBuffer) components.elementAt(i), uiPage);
                if (child != null) {
                    ((ComponentHost) widget).hasComponent(child);
                    uiPage.addComponent(child);
                }
            }
            ((ComponentHost) widget).release();
        }
        return widget;
    }

    /**
     * Returns null unless the root's long 0 is 0. Root strings map as follows: 0 is the name, 1
     * the tooltip, 2 the location, 3 the resource name and 8 the description. Strings 5 and 7 are
     * joined with an underscore, so a and b give a_b. Bit 0 of long 6 marks the page modal, and
     * long 9 is the page index.
     */
    @Override
    public final Page createView(DataBuffer dataBuffer) {
        if (dataBuffer == null || dataBuffer.readLong(0) != 0) {
            return null;
        }
        Page page = this.host.createPage(this.host);
        page.setPageName(dataBuffer.readString(0));
        dataBuffer.readLong(5);
        page.location = dataBuffer.readString(2);
        page.resourceName = dataBuffer.readString(3);
        page.tooltip = dataBuffer.readString(1);
        page.dummyText = new StringBuilder().append(dataBuffer.readString(5)).append("_").append(dataBuffer.readString(7)).toString();
        if ((((int) dataBuffer.readLong(6)) & 1) != 0) {
            page.modal = true;
        }
        page.pageIndex = (int) dataBuffer.readLong(9);
        page.description = dataBuffer.readString(8);
        // A non-empty string 9 becomes an observer ScriptCall with opcode 8, registered under the
        // page's component name.
        String script = dataBuffer.readString(9);
        if (script != null && script.length() > 0) {
            ScriptCall scriptCall = new ScriptCall(8, page.componentName, script, true);
            page.addObserver(scriptCall);
        }
        for (int i = 0; i < dataBuffer.getChildCount(); i++) {
            DataBuffer slice = dataBuffer.getChild(i);
            if (slice != null) {
                int type = (int) slice.readLong(0);
                // Type-88 children hold page elements, indexed both by title and by state id.
                // Elements with a non-empty summary also add their view to summaryViews.
                if (type == 88) {
                    for (int i2 = 0; i2 < slice.getChildCount(); i2++) {
                        DataBuffer slice2 = slice.getChild(i2);
                        if (slice2 != null) {
                            BrowserSession element = buildPageElement(slice2, page);
                            if (element == null) {
                                continue;
                            }
                            if (page.namedElements == null) {
                                page.namedElements = new Hashtable<>();
                            }
                            // A later element with the same title or the same state replaces the
                            // earlier one in these tables.
                            page.namedElements.put(element.title, element);
                            if (page.subPages == null) {
                                page.subPages = new Hashtable<>();
                            }
                            page.subPages.put(new Integer(element.getState()), element);
                            if (!(element.summary == null || element.summary.equals(""))) {
                                if (page.summaryViews == null) {
                                    page.summaryViews = new Vector<>();
                                }
                                page.summaryViews.addElement(element.view);
                            }
                        }
                    }
                }
                // Type 102 clears the host values and stores each child's binary under the child's
                // string 0; a child with no strings or no binary is skipped.
                if (type == 102) {
                    this.host.clearValues();
                    for (int i3 = 0; i3 < slice.getChildCount(); i3++) {
                        DataBuffer slice3 = slice.getChild(i3);
                        if (slice3 != null && slice3.getStringCount() > 0) {
                            String key = slice3.readString(0);
                            if (slice3.getBinary() != null) {
                                byte[] bytes = slice3.getBinary();
                                this.host.putBytes(key, bytes);
                            }
                        }
                    }
                }
            }
        }
        // Runs between the two passes over the children. The second pass visits every child again,
        // including types 88 and 102, which applyOperation passes over.
        page.createFromData(null, this.host, page);
        for (int i4 = 0; i4 < dataBuffer.getChildCount(); i4++) {
            DataBuffer slice4 = dataBuffer.getChild(i4);
            // One failed operation makes the whole result null, even though earlier operations
            // have already changed the page and the host.
            if (slice4 != null && !applyOperation(slice4, page)) {
                return null;
            }
        }
        return page;
    }
}
