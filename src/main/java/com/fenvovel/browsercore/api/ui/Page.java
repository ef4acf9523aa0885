/*
 * Abstract page widget that serves as container and lookup hub for its child widgets. addComponent
 * files each child in a name registry, which also holds the page itself under "page". When the
 * child has commands, it also files them by the child's key so findCommand can pick one by opcode.
 * selectState chooses one PageState from states and pushes its layout to every child and then to
 * the page itself. loadData asks every child, and then the page, to resolve pending bindings, and
 * reset tears all of this down and leaves the collections null.
 */
package com.fenvovel.browsercore.api.ui;

import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.script.ScriptCall;
import com.fenvovel.browsercore.script.ScriptData;
import com.fenvovel.framework.data.DataBuffer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class Page extends Widget implements UiProvider, ComponentHost {
    public ScriptData script = new ScriptData();
    public String location;
    public String description = "";
    public String resourceName;
    public String tooltip = null;
    public String dummyText = "DUMMY";
    public Vector states;
    public int currentRow, currentColumn;
    public Vector observers;
    public boolean modal;
    public int pageIndex;
    public boolean loaded;
    public Hashtable namedElements;
    public Hashtable subPages;
    public Vector summaryViews;

    protected String pageName;

    private Hashtable componentsByKey;
    private Hashtable registry;
    private boolean ready;
    private boolean paused;

    private PageState currentState = null;

    protected static String backgroundImageKey = "bgImage";

    /**
     * Puts the page into its own registry so getComponent("page") finds it before any child is
     * added.
     */
    public Page() {
        componentName = "page";
        registry = new Hashtable();
        registry.put(componentName, this);
    }

    /**
     * Looks name up in namedElements, whose values must be BrowserSession objects, and returns
     * that session's view; null when the map is unset or has no such entry.
     */
    @Override
    public final MenuItem2 createView(String name) {
        MenuItem2 item;
        if (this.namedElements == null) {
            item = null;
        } else {
            Object element = this.namedElements.get(name);
            item = element != null ? ((BrowserSession) element).view : null;
        }

        return item;
    }

    /**
     * Returns the first command under key whose opcode matches, in the order the widget added
     * them; null when nothing is filed for key or no opcode matches.
     */
    public final ScriptCall findCommand(Object key, int opcode) {
        ScriptCall command;
        if (this.componentsByKey == null) {
            command = null;
        } else {
            Vector commands = (Vector)this.componentsByKey.get(key);
            if (commands != null) {
                for(int index = 0; index < commands.size(); ++index) {
                    command = (ScriptCall)commands.elementAt(index);
                    if (command.getOpcode() == opcode) {
                        return command;
                    }
                }

                return null;
            }

            command = null;
        }

        return command;
    }

    /**
     * A later child with the same name property replaces the earlier one in the registry, and
     * likewise for command lists under one key. Hashtable rejects null keys, so the name, and the
     * key when commands exist, must be non-null.
     */
    public void addComponent(Widget comp) {
        registry.put(comp.getProperty(Widget.KEY_NAME), comp);
        Vector cmds = comp.getCommands();
        if (cmds != null) {
            if (componentsByKey == null)
                componentsByKey = new Hashtable();
            componentsByKey.put(comp.getKey(), cmds);
        }
    }

    public final void addObserver(Object ob) {
        if (observers == null)
            observers = new Vector();
        observers.addElement(ob);
    }

    // Always marks the page ready, whatever the argument.
    public final void markReady(boolean flag) {
        ready = true;
    }

    public abstract boolean validate();

    /**
     * Makes three passes and stops at the first hit: exact row and column, then any state on the
     * same row, then the first state whose value is "true" in any case. Each hit applies the state
     * to every child and returns the page's own applyState result. Example: with states (0,1) and
     * (2,0,"true"), selectState(0,5) hits the row pass and selectState(3,3) falls through to
     * (2,0).
     */
    public final boolean selectState(int row, int column) {
        // Reselecting the current row and column reports success without applying any layout
        // again.
        if (currentState != null && currentState.rowIndex == row && currentState.columnIndex == column)
            return true;
        int i = (states == null) ? 0 : states.size();
        for (int j = 0; j < i; j++) {
            PageState pageState = (PageState)states.elementAt(j);
            if (row == pageState.rowIndex && column == pageState.columnIndex) {
                currentState = pageState;
                currentColumn = pageState.columnIndex;
                currentRow = pageState.rowIndex;
                for (int k = 0; k < getComponentCount(); k++)
                    getComponent(k).applyState(pageState);
                return super.applyState(pageState);
            }
        }
        // This row-only pass leaves currentRow and currentColumn as they were.
        for (int j = 0; j < i; j++) {
            PageState pageState = (PageState)states.elementAt(j);
            if (row == pageState.rowIndex) {
                currentState = pageState;
                for (int k = 0; k < getComponentCount(); k++)
                    getComponent(k).applyState(pageState);
                return super.applyState(pageState);
            }
        }
        for (int j = 0; j < i; j++) {
            PageState pageState = (PageState)states.elementAt(j);
            if (pageState.value != null && pageState.value.equalsIgnoreCase("true")) {
                currentState = pageState;
                currentColumn = pageState.columnIndex;
                currentRow = pageState.rowIndex;
                for (int k = 0; k < getComponentCount(); k++)
                    getComponent(k).applyState(pageState);
                return super.applyState(pageState);
            }
        }
        // Reached when states is null or empty or no pass matched; currentState stays unchanged.
        return false;
    }

    /**
     * Every child is loaded even after one fails, so each gets its chance to resolve bindings on
     * this call; true only when all children and the page itself resolved.
     */
    @Override
    public final boolean loadData(UiContext context) {
        boolean ready = true;
        for (int i = 0; i < getComponentCount(); i++) {
            Widget child = getComponent(i);
            if (!child.loadData(context))
                ready = false;
        }
        boolean baseReady = super.loadData(context);
        return baseReady ? ready : false;
    }

    @Override
    public final boolean loadData(DataBuffer data) {
        return false;
    }

    public final String getPageName() {
        return this.pageName;
    }

    public final void setPageName(String name) {
        this.pageName = name;
    }

    public final void setPaused(boolean value) {
        this.paused = value;
    }

    public final Widget getComponent(String name) {
        return (Widget) registry.get(name);
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    private int idCounter = 0;

    /**
     * Hands out 0, 1, 2 and so on in call order; reset does not restart the counter.
     */
    public final int nextId() {
        return idCounter++;
    }

    /**
     * super.reset runs first and clears the Widget-level lists. Each sub-page session is reset
     * before its map is dropped, and each state's layout item lists are emptied before the states
     * are dropped.
     */
    @Override
    public void reset() {
        super.reset();
        if (subPages != null) {
            Enumeration e = subPages.elements();
            while (e.hasMoreElements()) {
                BrowserSession researcher = (BrowserSession) e.nextElement();
                researcher.reset();
            }
        }
        subPages = null;
        if (namedElements != null)
            namedElements.clear();
        namedElements = null;
        if (this.summaryViews != null)
            this.summaryViews.removeAllElements();
        this.summaryViews = null;
        if (script != null)
            script.clear();
        script = null;
        if (observers != null)
            observers.removeAllElements();
        observers = null;
        if (states != null) {
            for (int i = 0; i < states.size(); i++) {
                PageState pageState = (PageState) states.elementAt(i);
                if (pageState.layouts != null) {
                    Enumeration e2 = pageState.layouts.elements();
                    while (e2.hasMoreElements()) {
                        LayoutInfo info = (LayoutInfo) e2.nextElement();
                        if (info.items != null)
                            info.items.removeAllElements();
                        info.items = null;
                    }
                    pageState.layouts.clear();
                }
                pageState.layouts = null;
            }
            states.removeAllElements();
        }
        states = null;
        registry.clear();
        registry = null;
        if (componentsByKey != null)
            componentsByKey.clear();
        componentsByKey = null;
        if (currentState != null)
            if (currentState.layouts != null)
                currentState.layouts.clear();
        currentState = null;
        location = null;
        resourceName = null;
        pageName = null;
        tooltip = null;
    }
}
