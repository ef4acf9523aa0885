/*
 * Turns Android key, touch and menu callbacks into framework InputEvents and options-menu entries.
 * The toolkit's createEvent builds the key and touch events. dispatchKeyAction then offers each
 * event to the focused component, each parent in turn, the model's listener and, for type 52, the
 * model's queue. onCreateMenu builds menus from the items of the component or its nearest parent,
 * plus a UiScreen's extra items. A selected group 2 or group 5 entry comes back as a type 1 event
 * to the model's listener. keyRepeating links onKeyDown to onKeyUp, and pendingMenuType links
 * onKeyUp to onCreateMenu. attach must run first, because it supplies the toolkit and activity
 * that every handler uses.
 */
package com.fenvovel.ui.uilite.android;

import android.app.Activity;
import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.fenvovel.framework.ui.InputEvent;

/**
 * A basic implementation of KeyHandler Controller.
 */
public final class MenuKeyHandler extends
        com.fenvovel.framework.uilite.android.InputController {
    /**
     * Set by the first repeated key-down and cleared by onKeyUp. While it is set, further
     * repeats are consumed without dispatching, so a held key sends one repeat event.
     */
    private boolean keyRepeating = false;

    /**
     * Menu type that the next onCreateMenu builds. Releasing center or enter with several menu items sets it to 1,
     * and onCreateMenu resets it to 0 after building a menu or when no view is found.
     */
    private int pendingMenuType = 0;

    /**
     * X position of the previous onTouch call. ACTION_OUTSIDE reports it instead of the new
     * position.
     */
    private int lastX;

    /**
     * Y position of the previous onTouch call, paired with lastX.
     */
    private int lastY;

    /**
     * Candidate characters for KeyCharacterMap.getMatch: the lowercase letters plus space.
     */
    private char[] alphabet = new char[] { 'a', 'b', 'c', 'd', 'e', 'f', 'g',
            'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
            'u', 'v', 'w', 'x', 'y', 'z', ' ' };

    protected MenuKeyHandler() {

    }

    /**
     * Loads the key map of the event's device on every call. getMatch returns the character from
     * alphabet that the key can produce, or 0 when there is none.
     */
    private char matchKeyChar(int deviceId, int keyCode) {
        return KeyCharacterMap.load(deviceId).getMatch(keyCode,
                alphabet);
    }

    /**
     * Maps an Android key code to the key code of the framework.
     */
    private static int mapKeyCode(int androidKeyCode) {
        // Digit keys map to consecutive codes in key order. Codes that are not listed pass through
        // unchanged, and the result is always run through the toolkit's key map afterwards.
        if (androidKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            return 66677704;
        } else if (androidKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return 66677705;
        } else if (androidKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return 66677702;
        } else if (androidKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return 66677703;
        } else if (androidKeyCode == KeyEvent.KEYCODE_BACK) {
            return 66677708;
        } else if (androidKeyCode == KeyEvent.KEYCODE_MENU) {
            return 66677764;
        } else if (androidKeyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || androidKeyCode == KeyEvent.KEYCODE_ENTER) {
            return 66677701;
        } else if (androidKeyCode == KeyEvent.KEYCODE_SEARCH) {
            return 66677765;
        } else if (androidKeyCode == KeyEvent.KEYCODE_0) {
            return 66677740;
        } else if (androidKeyCode == KeyEvent.KEYCODE_1) {
            return 66677741;
        } else if (androidKeyCode == KeyEvent.KEYCODE_2) {
            return 66677742;
        } else if (androidKeyCode == KeyEvent.KEYCODE_3) {
            return 66677743;
        } else if (androidKeyCode == KeyEvent.KEYCODE_4) {
            return 66677744;
        } else if (androidKeyCode == KeyEvent.KEYCODE_5) {
            return 66677745;
        } else if (androidKeyCode == KeyEvent.KEYCODE_6) {
            return 66677746;
        } else if (androidKeyCode == KeyEvent.KEYCODE_7) {
            return 66677747;
        } else if (androidKeyCode == KeyEvent.KEYCODE_8) {
            return 66677748;
        } else if (androidKeyCode == KeyEvent.KEYCODE_9) {
            return 66677749;
        } else if (androidKeyCode == KeyEvent.KEYCODE_DEL) {
            return 66677766;
        } else {
            return androidKeyCode;
        }
    }

    /**
     * Adds a sub menu and its entries.
     * 
     * @param menu
     *            the parent menu
     * @param container
     *            the componentContainer which indicate the menu item
     */
    private static void addMenuEntries(Menu menu,
            com.fenvovel.framework.ui.ComponentContainer container) {
        // A container whose isFocused is false adds nothing, while a plain item whose isFocused is
        // false is still added but hidden.
        if (!container.isFocused()) {
            return;
        }
        // The sub menu goes in group 1, which onMenuItemSelected ignores. Its entries go in group
        // 2, with getWidth as the item id, which comes back as a key code when an entry is
        // selected.
        SubMenu subMenu = menu.addSubMenu(1, container.getWidth(), 0,
                container.getTitle());
        if (container.getStyle() != null) {
            subMenu.setIcon(new com.fenvovel.framework.uilite.android.drawable.BitmapDrawable(
                    container.getStyle()));
        }
        com.fenvovel.framework.ui.UiComponent[] items = container.getChildren();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                MenuItem item = subMenu.add(2, items[i]
                        .getWidth(), 0, items[i].getTitle());
                if (!items[i].isFocused()) {
                    item.setVisible(false);
                }
                if (items[i].getStyle() != null) {
                    item.setIcon(new com.fenvovel.framework.uilite.android.drawable.BitmapDrawable(
                            items[i].getStyle()));
                }
            }
        }
    }

    /**
     * Dispatch InputEvents into Component-Model.
     * 
     * @param comp
     *            The component to handle the event
     * @param iev
     *            The event to handle
     * @return Whether the event is consumed.
     */
    private boolean dispatchKeyAction(
            com.fenvovel.framework.uilite.Component comp,
            InputEvent iev) {
        boolean consumed = false;
        com.fenvovel.framework.uilite.Model model = (comp == null) ? null
                : comp.getModel();
        // A component without a model stops dispatch here, unconsumed. The model is null only when
        // the component is null.
        if (model == null && comp != null) {
            return false;
        }
        // Events with count -2 or type -7 hide the soft keyboard unless their extra is a
        // TextField. This check must come before the extra is overwritten below. With no component
        // the model is null, so the hide attempt fails inside hideSoftKeyboard's catch.
        if (iev.getCount() == -2
                || iev.getEventType() == -7) {
            if (!(iev.getExtra() instanceof com.fenvovel.framework.uilite.TextField)) {
                hideSoftKeyboard(model);
            }
        }
        if (comp == null) {
            // Without a component, only a type -7 event counts as consumed.
            return (iev.getEventType() == -7);
        }
        // The extra always names the handler currently offered the event, so each handler in the
        // chain sees itself.
        iev.setExtra(comp);
        iev.setPayload(model);
        consumed = comp.handleEvent(iev);
        if (consumed) {
            // A consumed event of type 10 still reports false, so the platform goes on processing
            // the key as well.
            return (iev.getType() != 10);
        }

        // Climbs the parent chain until a parent consumes the event or the root is passed.
        for (com.fenvovel.framework.uilite.Container p = comp.getParent(); p != null; p = p
                .getParent()) {
            iev.setExtra(p);
            consumed = p.handleEvent(iev);
            if (consumed) {
                return (iev.getType() != 10);
            }
        }

        // Type 52 events skip the model handler and go straight to the model's queue. The model's
        // handler is its listener, which the queue hands events to as well, so an event reaches it once.
        if (iev.getType() != 52 && model.getListener() != null) {
            consumed = model.getListener().accept(iev);
        }

        if (!consumed && iev.getType() == 52) {
            consumed = model.addEvent(iev);
        }
        return consumed;
    }

    private boolean hideSoftKeyboard(com.fenvovel.framework.uilite.Model model) {
        boolean result = false;
        // activity is the one set by attach.
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            com.fenvovel.ui.uilite.UiScreen screen = (com.fenvovel.ui.uilite.UiScreen) model;
            // Flag 2 is HIDE_NOT_ALWAYS. Any failure, including a model that is not a UiScreen,
            // makes the method return false.
            result = imm.hideSoftInputFromWindow(
                    screen.getPanelView().getWindowToken(), 2);
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Returns true for a null array, an empty array or an array holding only nulls.
     */
    private static boolean isEmptyItems(com.fenvovel.framework.ui.UiComponent[] items) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Finds the menu items which belong to the current component or its parent.
     * Priority: component > parent
     * 
     * @param comp
     *            The component which is focused and handles the key event.
     * @param menuType
     *            Menu types.
     * @return Object[0]: the menu items; Object[1]: the focus index.
     */
    private Object[] findMenuItems(
            com.fenvovel.framework.uilite.Component comp, int menuType) {
        com.fenvovel.framework.ui.UiComponent[] items = comp
                .getItems(menuType);
        // The index is read alongside the items so both come from the same owner.
        int focusIndex = comp.getCurrentItemIndex(menuType);
        if (!isEmptyItems(items)) {
            return new Object[] { items, new Integer(focusIndex) };
        }
        com.fenvovel.framework.uilite.Container parent = comp
                .getParent();
        while (parent != null) {
            items = parent.getItems(menuType);
            focusIndex = parent.getCurrentItemIndex(menuType);
            if (!isEmptyItems(items)) {
                return new Object[] { items, new Integer(focusIndex) };
            }
            // The search stops at the first Model, so nothing above the model is consulted. If no
            // items are found, the last owner's empty result is returned.
            if (parent instanceof com.fenvovel.framework.uilite.Model) {
                break;
            }
            parent = parent.getParent();
        }
        return new Object[] { items, new Integer(focusIndex) };
    }

    @Override
    final public void onCreateMenu(android.view.Menu menu, android.view.View v,
            com.fenvovel.framework.uilite.Model model) {
        com.fenvovel.app.ResourceManager rm = com.fenvovel.app.ResourceManager
                .getInstance();
        // If the resource locale is one of these four and the device locale differs from it,
        // applyLocale runs before the menu is built.
        if ((rm.locale.equals("en_US") && !activity.getResources()
                .getConfiguration().locale.equals(java.util.Locale.US))
                || (rm.locale.equals("es_MX") && !activity.getResources()
                        .getConfiguration().locale.equals(new java.util.Locale(
                                "es")))
                || (rm.locale.equals("en_CA") && !activity.getResources()
                        .getConfiguration().locale.equals(java.util.Locale.CANADA))
                || (rm.locale.equals("fr_CA") && !activity.getResources()
                        .getConfiguration().locale
                        .equals(java.util.Locale.CANADA_FRENCH))) {
            com.fenvovel.app.BaseApplication.getInstance().applyLocale();
        }
        com.fenvovel.framework.uilite.Component comp;
        // A ComponentView supplies its own component. Any other view is replaced by the secondary
        // view of the model's current container.
        if (v instanceof com.fenvovel.framework.uilite.android.ComponentView) {
            comp = ((com.fenvovel.framework.uilite.android.ComponentView) v)
                    .getComponent();
        } else {
            comp = model.getCurrent();
            v = ((com.fenvovel.framework.uilite.android.AndroidComponent) comp)
                    .getViewWrapper().getSecondaryView();
        }
        // Resetting the type here keeps a center-key request from carrying over into a later menu.
        if (v == null) {
            pendingMenuType = 0;
            return;
        }

        if (comp instanceof com.fenvovel.framework.uilite.android.AndroidComponent) {
            // A component that builds its own menu returns true. The default items are then
            // skipped and pendingMenuType keeps its value.
            if (((com.fenvovel.framework.uilite.android.AndroidComponent) comp)
                    .onCreateMenu(menu)) {
                return;
            }
        }

        com.fenvovel.framework.uilite.Model owner = comp
                .getModel();
        com.fenvovel.framework.ui.UiComponent[] items = (com.fenvovel.framework.ui.UiComponent[]) findMenuItems(
                comp, pendingMenuType)[0];
        ((Integer) findMenuItems(comp, pendingMenuType)[1]).intValue();
        int menuType = pendingMenuType;
        // Extra items come only from a UiScreen; any other owner contributes none.
        com.fenvovel.framework.ui.UiComponent[] extras = (owner instanceof com.fenvovel.ui.uilite.UiScreen) ? ((com.fenvovel.ui.uilite.UiScreen) owner)
                .getExtraItems(menuType)
                : null;
        // Add the standard menu items; containers are added as sub menus
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                com.fenvovel.framework.ui.UiComponent item = items[i];
                // Items without a title are left out of the menu, including containers, which
                // would otherwise become sub menus.
                if (item == null || item.getTitle() == null
                        || item.getTitle().length() == 0) {
                    continue;
                }
                if (item instanceof com.fenvovel.framework.ui.ComponentContainer) {
                    addMenuEntries(menu,
                            (com.fenvovel.framework.ui.ComponentContainer) item);
                    continue;
                }
                // Plain items go in group 2 with getWidth as the id. onMenuItemSelected turns that
                // id back into a key code.
                MenuItem mItem = menu.add(2, item.getWidth(),
                        0, item.getTitle());
                if (!item.isFocused()) {
                    mItem.setVisible(false);
                }
                if (item.getStyle() != null) {
                    mItem.setIcon(new com.fenvovel.framework.uilite.android.drawable.BitmapDrawable(
                            item.getStyle()));
                }
            }
        }
        // Add Extra MenuItems
        if (extras != null) {
            for (int i = 0; i < extras.length; i++) {
                com.fenvovel.framework.ui.UiComponent item = extras[i];
                if (item == null || item.getTitle() == null
                        || item.getTitle().length() == 0) {
                    continue;
                }
                // Extras use group 5, which onMenuItemSelected forwards just like group 2.
                MenuItem mItem = menu.add(5, item.getWidth(),
                        0, item.getTitle());
                if (!item.isFocused()) {
                    mItem.setVisible(false);
                }
                if (item.getStyle() != null) {
                    mItem.setIcon(new com.fenvovel.framework.uilite.android.drawable.BitmapDrawable(
                            item.getStyle()));
                }
            }
        }
        // Afterwards the next menu defaults to type 0 unless onKeyUp requests type 1 again.
        pendingMenuType = 0;
    }

    /**
     * Initializes the handler.
     * 
     * @param resourceManager
     *            the resource manager
     * @param activity
     *            the activity
     */
    final public void attach(
            com.fenvovel.framework.uilite.Toolkit resourceManager,
            Activity activity) {
        this.resourceProvider = resourceManager;
        this.activity = activity;
        // Registers this handler as the shared InputController instance; the most recent attach
        // call wins.
        com.fenvovel.framework.uilite.android.InputController.instance = this;
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item, View v,
            com.fenvovel.framework.uilite.Model model) {
        com.fenvovel.framework.uilite.Component comp = null;
        // The component is resolved the same way onCreateMenu resolves it, so selection reaches
        // the owner of the menu that was built.
        if (v instanceof com.fenvovel.framework.uilite.android.ComponentView) {
            comp = ((com.fenvovel.framework.uilite.android.ComponentView) v)
                    .getComponent();
        } else {
            com.fenvovel.framework.uilite.Container container = model
                    .getCurrent();
            v = ((com.fenvovel.framework.uilite.android.AndroidComponent) container)
                    .getViewWrapper().getSecondaryView();
            comp = container;
        }
        if (v == null) {
            return false;
        }

        // The component's own handler gets the first chance; true from it ends the call.
        if (comp instanceof com.fenvovel.framework.uilite.android.AndroidComponent) {
            if (((com.fenvovel.framework.uilite.android.AndroidComponent) comp)
                    .onMenuItemSelected(item, v)) {
                return true;
            }
        }

        com.fenvovel.framework.uilite.Model owner = comp
                .getModel();

        if (item.getGroupId() == 4) {
            // items of group 4 are not forwarded
        }

        else if (item.getGroupId() == 2) {
            // The item id becomes the key code of a type 1 event. For example, an item added with
            // id 7 gives createEvent(1, 7, 0, owner). Groups 2 and 5 are handled the same way, and
            // every other group returns false.
            int keyCode = item.getItemId();
            InputEvent iev = resourceProvider
                    .createEvent(1, keyCode, 0, owner);
            return (owner.getListener() != null) ? owner.getListener().accept(iev)
                    : false;
        } else if (item.getGroupId() == 5) {
            int keyCode = item.getItemId();
            InputEvent iev = resourceProvider
                    .createEvent(1, keyCode, 0, owner);
            return (owner.getListener() != null) ? owner.getListener().accept(iev)
                    : false;
        }

        return false;
    }

    @Override
    final public boolean onKeyDown(com.fenvovel.framework.uilite.Component comp,
            int keyCode, KeyEvent msg) {
        // The search key is left to the platform on key-down, while onKeyUp consumes it.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return false;
        }
        InputEvent iev = null;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume up sends type 42 and volume down type 43, with no key code.
            int eventType = (keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? 42
                    : 43;
            iev = resourceProvider.createEvent(eventType, 0, 0,
                    comp.getModel());
        }
        if (iev == null) {
            // Arrow Keys
            int direction = 0;
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Arrow keys send a type 2 event carrying the toolkit's direction value. They skip
                // the repeat tracking below, so holding an arrow sends one event per repeat.
                direction = resourceProvider.getLeftKey();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                direction = resourceProvider.getRightKey();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                direction = resourceProvider.getUpKey();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                direction = resourceProvider.getDownKey();
            }

            if (direction != 0) {
                iev = resourceProvider
                        .createEvent(2, 0, direction,
                                comp.getModel());
            }
        }
        if (iev == null) {
            // All other keys go through mapKeyCode and then the toolkit's key map. The decision
            // below depends on the repeat count and the mapped code.
            int androidCode = mapKeyCode(keyCode);
            int mappedCode = resourceProvider.getKeyMap().mapKey(
                    androidCode);
            // The first repeat sends a type 7 event and sets keyRepeating. Later repeats return
            // true without dispatching until onKeyUp clears the flag.
            if (msg.getRepeatCount() > 0) {
                if (keyRepeating) {
                    return true;
                }
                iev = resourceProvider.createEvent(
                        7, keyCode, mappedCode,
                        comp.getModel());
                iev.setCharacter(matchKeyChar(msg.getDeviceId(), keyCode));
                keyRepeating = true;
            }

            else if (mappedCode == -7) {
                // Keys mapped to -7 fire on key-down. onKeyUp drops them, so each press sends
                // exactly one event.
                iev = resourceProvider.createEvent(
                        2, keyCode, mappedCode,
                        comp.getModel());
                iev.setCharacter(matchKeyChar(msg.getDeviceId(), keyCode));
            }

            else if (mappedCode == resourceProvider.getFireKey()
                    && keyCode == KeyEvent.KEYCODE_SPACE) {
                // SPACE
                iev = resourceProvider.createEvent(
                        2, keyCode, mappedCode,
                        comp.getModel());
                // Space mapped to the fire key sends its type 2 event on press, carrying the
                // matched character.
                iev.setCharacter(matchKeyChar(msg.getDeviceId(), keyCode));
            }

            else if (mappedCode == resourceProvider.getFireKey()
                    && keyCode == KeyEvent.KEYCODE_CALL) {
                // CALL KEY
                iev = resourceProvider.createEvent(
                        2, keyCode, mappedCode,
                        comp.getModel());
                // The call key mapped to the fire key also sends a type 2 event on press.
                iev.setCharacter(matchKeyChar(msg.getDeviceId(), keyCode));
            }

            else if (mappedCode == -23) {
                // Keys mapped to -23 also send a type 2 event on key-down.
                iev = resourceProvider.createEvent(
                        2, keyCode, mappedCode,
                        comp.getModel());
                iev.setCharacter(matchKeyChar(msg.getDeviceId(), keyCode));
            }

        }
        // Keys that match no branch create no event and return false on key-down, so their event
        // comes from onKeyUp.
        return (iev != null) ? dispatchKeyAction(comp, iev) : false;
    }

    @Override
    final public boolean onKeyUp(
            com.fenvovel.framework.uilite.Component comp, int keyCode,
            KeyEvent msg) {
        // The search key is consumed. The menu key and a null component are left to the
        // platform.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU || comp == null) {
            keyRepeating = false;
            return false;
        }

        // Uses the same two-step mapping as onKeyDown, so both callbacks classify a key alike.
        int androidCode = mapKeyCode(keyCode);
        int mappedCode = resourceProvider.getKeyMap().mapKey(
                androidCode);
        // These keys were already dispatched on key-down; release only clears the repeat flag.
        if (mappedCode == -7) {
            keyRepeating = false;
            return false;
        }

        InputEvent iev = null;
        // Releasing a held key sends type 8, which pairs with the type 7 sent by the first repeat.
        if (keyRepeating) {
            iev = resourceProvider
                    .createEvent(8, keyCode,
                            mappedCode, comp.getModel());
            iev.setCharacter(matchKeyChar(msg.getDeviceId(), keyCode));
        }

        else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Center or enter with more than one type 1 menu item opens the options panel, and
            // onCreateMenu then builds a type 1 menu. Otherwise a type 2 event is sent with -2 as
            // the mapped code.
            com.fenvovel.framework.ui.UiComponent[] currentItems = (com.fenvovel.framework.ui.UiComponent[]) this
                    .findMenuItems(comp, 1)[0];
            if (currentItems != null && currentItems.length > 1) {
                pendingMenuType = 1;
                activity.getWindow().openPanel(Window.FEATURE_OPTIONS_PANEL,
                        null);
                // Opening the menu dispatches nothing, so the method returns false.
                iev = null;
            } else {
                iev = resourceProvider
                        .createEvent(2, keyCode,
                                -2, comp
                                        .getModel());
            }
        }

        else {
            iev = resourceProvider.createEvent(
                    2, keyCode, mappedCode,
                    comp.getModel());
            iev.setCharacter(matchKeyChar(msg.getDeviceId(), keyCode));
        }
        // Every path that reaches here clears the flag, so the next repeat starts a new held-key
        // sequence.
        keyRepeating = false;

        return (iev != null) ? dispatchKeyAction(comp, iev) : false;

    }

    /**
     * Forwards a clicked menu item to the component which owns the menu.
     * 
     * @param item
     *            the menu item clicked
     * @return Whether the click is consumed.
     */
    @Override
    final public boolean onMenuItemClick(MenuItem item, View v,
            com.fenvovel.framework.uilite.Model model) {
        com.fenvovel.framework.uilite.Component comp;
        if (v instanceof com.fenvovel.framework.uilite.android.ComponentView) {
            comp = ((com.fenvovel.framework.uilite.android.ComponentView) v)
                    .getComponent();
        } else {
            com.fenvovel.framework.uilite.Container container = model.getCurrent();
            v = ((com.fenvovel.framework.uilite.android.AndroidComponent) container)
                    .getViewWrapper().getSecondaryView();
            comp = container;
        }

        boolean consumed = false;
        // Only the component is offered the click; nothing is forwarded to the model.
        if (v != null && comp instanceof com.fenvovel.framework.uilite.android.AndroidComponent) {
            consumed = ((com.fenvovel.framework.uilite.android.AndroidComponent) comp)
                    .onMenuItemClick(item, v);
        }
        if (consumed) {
            return consumed;
        }
        return false;

    }

    @Override
    public final boolean onKeyLongPress(com.fenvovel.framework.uilite.Component comp,
            int keyCode, KeyEvent msg) {
        // Repeats are handled by onKeyDown; the long-press call itself dispatches nothing.
        return false;
    }

    /**
     * Called when event triggers Touch Event. Note: The Coordinate will LOSE
     * after the transformation.
     * 
     * @param comp
     *            The current component.
     * @param event
     *            The Touch-Event including WHAT, X and Y.
     * @return Whether the event is consumed.
     */
    @Override
    public final boolean onTouch(com.fenvovel.framework.uilite.Component comp,
            android.view.MotionEvent event) {
        // The float coordinates are truncated to whole pixels.
        int xpos = (int) event.getX();
        int ypos = (int) event.getY();
        InputEvent iev = null;
        com.fenvovel.framework.uilite.Model model = (comp == null) ? null
                : comp.getModel();

        switch (event.getAction()) {
        // Down, move and up become type 11 events with codes 1, 2 and 3. X goes in the modifiers
        // and Y in the flags.
        case MotionEvent.ACTION_DOWN:
            iev = resourceProvider
                    .createEvent(11,
                            1, 0, model);
            iev.setModifiers(xpos);
            iev.setFlags(ypos);
            break;
        case MotionEvent.ACTION_UP:
            iev = resourceProvider.createEvent(11,
                    3, 0, model);
            iev.setModifiers(xpos);
            iev.setFlags(ypos);
            break;
        case MotionEvent.ACTION_MOVE:
            iev = resourceProvider
                    .createEvent(11,
                            2, 0, model);
            iev.setModifiers(xpos);
            iev.setFlags(ypos);
            break;
        // ACTION_OUTSIDE is reported as an up event at the previous touch position.
        case MotionEvent.ACTION_OUTSIDE:
            iev = resourceProvider.createEvent(11,
                    3, 0, model);
            iev.setModifiers(lastX);
            iev.setFlags(lastY);
            break;
        default:
            // Other actions create no event.
        }
        // Updated for every action, including actions that create no event.
        lastX = xpos;
        lastY = ypos;

        return (iev != null) ? dispatchKeyAction(comp, iev) : false;
    }

    @Override
    public final void release()
    {
        // Closes any open context menu and options menu of the attached activity.
        activity.closeContextMenu();
        activity.closeOptionsMenu();
    }
}
