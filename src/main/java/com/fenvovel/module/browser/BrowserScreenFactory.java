package com.fenvovel.module.browser;

import com.fenvovel.browsercore.api.SyncLock;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.flow.UiFlow;
import com.fenvovel.ui.uilite.UiWidgetFactory;

/**
 * Builds menus and screens for browser module.
 */
public final class BrowserScreenFactory extends UiFlow {

    /**
     * Constructs the UI factory with a non-null instance of audio host and an
     * UI toolkit.
     * 
     * @param audioHost
     *            - Audio host should not be null
     * @param toolkit
     *            - Toolkit should not null
     */
    public BrowserScreenFactory(AudioHost audioHost, Toolkit toolkit) {
        super(audioHost, toolkit);
    }

    /**
     * Clears the event filters of the tab container and its owner.
     */
    @Override
    public final void refresh() {
        // The tab container is looked up under a string key. Filters are cleared only when the
        // context is a BrowserFlow.
        Container container = (Container) context.get("KEY_ITAB_TABCONTAINER");
        if (context instanceof BrowserFlow && container != null) {
            container.setEventFilter((EventFilter) null);
            container.getOwner().setEventFilter((EventFilter) null);
        }
    }

    /**
     * Creates the widget for the given event.
     * 
     * @param eventId
     *            the id of event which is to handle ui widget.
     * @return the focusable widget.
     */
    @Override
    protected final Focusable findCachedView(int eventId) {
        // Events without a case return null.
        Focusable retval = null;

        switch (eventId) {

        case -2147474643: {
            UiWidgetFactory.getInstance();
            retval = UiWidgetFactory.createMessageBox(20, 0, 3, 0, this).asFocusable();
        }
            break;
        case -2147474636: {
            // The question is the title BrowserFlow's doAction 10002 stores ("Confirm?" by default).
            String text = context.getString(BrowserConstants.titleKey);
            // Item ids {1, 3} pair by index with label ids {32, 33}. In the transition table,
            // events 1 and 3 from this state lead to actions 4 and 5.
            retval = UiWidgetFactory.getInstance().createMenuItems(text,
                    new int[] { 1, 3 },
                    new int[] { 32, 33 },
                    3, this).getView();
        }
            break;
        case -2147474610: {
            // The title comes from getHelpKey, so a browser-set title replaces the default help
            // key.
            retval = UiWidgetFactory.getInstance().createTitledItem(
                    getHelpKey(context.currentState), 1, 7, 3, this)
                    .getView();
        }
            break;

        default:
            break;
        }
        return retval;
    }

    /**
     * Refreshes a view by creating it again.
     * 
     * @param id
     *            of the view which is to refresh
     * @param view
     *            the view to be refreshed.
     * @return the model for creating a view
     */
    @Override
    protected final Model refreshView(int id, Model view) {
        // The given view is ignored and a new model is built.
        return createView(id);
    }

    /**
     * Creates the view for the given event.
     * 
     * @param eventId
     *            the id of event which is to handle ui widget.
     * @return the model for creating a view
     */
    @Override
    protected final Model createView(int eventId) {
        Model model = null;

        switch (eventId) {
        case -2147474610: {
            model = createHelpScreen();
        }
            break;

        // Always returns null. The only effect happens while visible: remove the view from a
        // running model, or else resume the current browser page.
        case 9001: {
            Model browserModel = createView();

            if (context.getBoolean(BrowserConstants.visibilityKey, false)) {
                if (browserModel != null && browserModel.isRunning()) {
                    browserModel.removeView((Focusable) null);
                } else {
                    BrowserCore.getInstance().resumeCurrent();
                }
            }
        }
            break;

        default: {
            // do nothing
        }
            break;
        }
        return model;
    }

    /**
     * Checks if this event ID matches one of the flagged event IDs reserved by
     * this UIFactory.
     * 
     * @param eventId
     *            the id of event which hover on a flag item
     */
    @Override
    public final boolean isFlagged(int eventId) {
        // The confirm popup is built anew each time, with the question of its own doAction 10002.
        if (eventId == -2147474636) {
            currentScreen = null;
        }
        // Clears the current screen for the help event. Help keys starting with "$//$" are never
        // flagged.
        if (eventId == -2147474610) {
            currentScreen = null;
            String childKey = getHelpKey(context.currentState);
            if (childKey.startsWith("$//$")) {
                return false;
            }
        }
        return super.isFlagged(eventId);
    }

    /**
     * Returns the title set by the browser, or the default help key.
     * 
     * @param eventId
     *            is the id of event that use it to get key.
     * @return the string of key.
     */
    @Override
    public final String getHelpKey(int eventId) {
        // A non-empty title stored in the context under SyncLock.lock overrides the default help
        // key.
        String title = context.getString(SyncLock.lock);
        if (null != title && title.length() > 0) {
            return title;
        }
        return super.getHelpKey(eventId);
    }

}
