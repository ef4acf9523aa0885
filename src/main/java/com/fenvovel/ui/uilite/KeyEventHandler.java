/*
 * Turns Android key, menu and touch callbacks into framework InputEvents. A key code is first
 * mapped by mapKeyCode, then passed through the toolkit's scaler to get the action. The event is
 * offered to the given component, then to each ancestor container, then to the component's model,
 * and it stops at the first that reports it handled. The options menu is built from the model's
 * items at index 0, and selections in group 2 or 5 go to the model's root. attach must run first,
 * since every key callback uses the toolkit it stores.
 */
package com.fenvovel.ui.uilite;

import android.app.Activity;
import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvovel.framework.ui.ComponentContainer;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.InputController;
import com.fenvovel.framework.uilite.android.drawable.BitmapDrawable;

public final class KeyEventHandler extends InputController {

	// maps Android key codes to the framework's key codes
	private static int mapKeyCode(int a_keyCode) {
		// Keys not listed keep their Android code, and ENTER and DPAD_CENTER map to the same
		// framework code.
		int result = a_keyCode;
		switch (a_keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			result = 66677704;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			result = 66677705;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			result = 66677702;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			result = 66677703;
			break;
		case KeyEvent.KEYCODE_BACK:
			result = 66677708;
			break;
		case KeyEvent.KEYCODE_MENU:
			result = 66677764;
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			result = 66677701;
			break;
		case KeyEvent.KEYCODE_SEARCH:
			result = 66677765;
			break;
		case KeyEvent.KEYCODE_DEL:
			result = 66677766;
			break;
		}
		return result;
	}

	protected KeyEventHandler() {

	}

	private boolean handled = false;
	/**
	 * These are the only characters matchChar can return: the 26 lowercase letters and a space.
	 */
	private char[] keyChars = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',

	'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w',
			'x', 'y', 'z', ' ', };

	/**
	 * Looks the key up in the device's KeyCharacterMap and returns the first character of keyChars
	 * that the key can produce. Android's getMatch returns '\0' when none matches.
	 */
	private char matchChar(int deviceId, int keyCode) {
		KeyCharacterMap kmap = KeyCharacterMap.load(deviceId);
		char c = kmap.getMatch(keyCode, keyChars);
		return c;
	}

	/**
	 * Each container becomes a sub-menu in group 1 and each of its children an item in group 2,
	 * with the child's getWidth as the item id. onMenuItemSelected reacts only to groups 2 and 5,
	 * so picking the sub-menu header itself sends no event.
	 */
	private static void addSubMenu(Menu a_menu, ComponentContainer a_container) {
		if (!a_container.isFocused()) {
			return;
		}
		SubMenu menu = a_menu.addSubMenu(1, a_container.getWidth(), 0,
				a_container.getTitle());
		if (a_container.getStyle() != null) {
			menu.setIcon(new BitmapDrawable(a_container.getStyle()));
		}
		UiComponent[] uis = a_container.getChildren();
		if (uis != null) {
			for (int i = 0; i < uis.length; i++) {
				MenuItem item = menu.add(2, uis[i].getWidth(), 0, uis[i]
						.getTitle());
				if (!uis[i].isFocused()) {
					item.setVisible(false);
				}
				if (uis[i].getStyle() != null) {
					item.setIcon(new BitmapDrawable(uis[i].getStyle()));
				}
			}
		}
	}
	
	/**
	 * Casts the model to UiScreen. A failed cast, a missing view or any other Throwable is
	 * swallowed, and the method then returns false.
	 */
	private boolean hideKeyboard(Model a_model){
		InputMethodManager imm = (InputMethodManager) activity
		.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean result = false;
		
		try {
			result = imm.hideSoftInputFromWindow(((UiScreen)a_model).getPanelView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Throwable t) {

		}
		return result;
	}
	
	private boolean dispatchToElement(Component a_lc, InputEvent a_evt) {
		if (a_lc == null) {
			return false;	
		}
		// The extra is set to the starting component here, so the TextField test below checks that
		// component.
		a_evt.setExtra(a_lc);

		if (a_lc.handleEvent(a_evt)) {
			return true;
		}
		// container handler
		Container parent = a_lc.getParent();
		while (parent != null) {
			if (parent.handleEvent(a_evt)) {
				return true;
			}
			parent = parent.getParent();
		}
		// model handler
		if (a_lc.getModel() instanceof Model) {
			Model model = a_lc.getModel();
			// The soft keyboard is hidden before the model sees the event when the count is -2 or
			// the type is -7, unless the event started at a text field.
			if ((a_evt.getCount() == -2 || a_evt
					.getEventType() == -7)
					&& !(a_evt.getExtra() instanceof TextField)) {
				hideKeyboard(model);
			}
			if (model.addEvent(a_evt)) {
				return true;
			}
		}
		return false;
	}

	public final void attach(Toolkit a_provider, Activity a_activity) {
		// resourceProvider and activity are used by every key and menu callback, so this must run
		// before them.
		resourceProvider = a_provider;

		activity = a_activity;
		this.instance = this;
	}

	@Override
	public final boolean onKeyUp(Component a_lc, int a_keyCode, android.view.KeyEvent a_event) {
		int mappedCode = mapKeyCode(a_keyCode);
		// The action sent with the event is the scaler's transform of the mapped code, not the
		// mapped code itself.
		int action = resourceProvider.getScaler().scaleX(
				mappedCode);
		InputEvent e = resourceProvider.createEvent(
				7, a_keyCode, action,null);
		e.setCharacter(matchChar(a_event.getDeviceId(), a_keyCode));
		return dispatchToElement(a_lc, e);
	}

	@Override
	public final boolean onKeyLongPress(Component a_lc ,int a_keyCode, android.view.KeyEvent a_event) {

		int mappedCode = mapKeyCode(a_keyCode);
		int action = resourceProvider.getScaler().scaleX(
				mappedCode);

		// A long press whose action is -7 is not dispatched and reports unhandled.
		if (action == -7) {
			return false;
		} else {
			InputEvent e = resourceProvider.createEvent(
					8, a_keyCode, action ,null);
			e.setCharacter(matchChar(a_event.getDeviceId(), a_keyCode));
			return dispatchToElement(a_lc, e);
		}
	}

	@Override
	public final boolean onKeyDown(Component  a_lc, int a_keyCode,
			android.view.KeyEvent a_event) {
		boolean handle = false;
		int mappedCode = mapKeyCode(a_keyCode);
		int action = resourceProvider.getScaler().scaleX(
				mappedCode);
		

		// An action of -7 is sent on key down with the long-press type 8 instead of the normal
		// type 2.
		if (action == -7) {
			handle = dispatchToElement(a_lc, resourceProvider.createEvent(
					8, a_keyCode, action ,null));
		} else {
			handle = dispatchToElement(a_lc, resourceProvider.createEvent(
					2, a_keyCode, action,null));
		}
		if(a_event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){// the search key is always consumed
			return true;
		}else{
			return handle;
		}
		
	}

	@Override
	public final boolean onMenuItemSelected(MenuItem a_item, 
			View view, Model  a_model) {
		int id = a_item.getGroupId();
		// Other groups, including the group-1 sub-menu headers made by addSubMenu, return false.
		if (id == 2 || id == 5) {
			InputEvent e = resourceProvider.createEvent(
					1,
					a_item.getItemId(), 0,a_model);
			Container cm = a_model.getRoot();
			// With no root container the selection reports unhandled.
			return cm != null ? cm.handleEvent(e) : false;
		}
		return false;
	}

	@Override
	public final void onCreateMenu(Menu a_menu,
			View view, Model a_model) {
		Object[] os = null;

		Model screen = a_model;
		if (screen != null) {
			// Entries of getItemsAt(0) that are ComponentContainers become sub-menus, and the rest
			// become group-2 items whose id comes from getWidth.
			os = new Object[] { screen.getItemsAt(0), new Integer(-1) };

			UiComponent[] uis = (UiComponent[]) os[0];

			if (uis != null) {
				for (int i = 0; i < uis.length; i++) {
					UiComponent ui = uis[i];

					if (ui != null) {
						if (ui instanceof ComponentContainer) {
							addSubMenu(a_menu, (ComponentContainer) ui);
						} else {
							MenuItem item = a_menu.add(2, ui.getWidth(), 0, ui
									.getTitle());
							// Items are always added but hidden when not focused, so the menu
							// keeps the same ids from one build to the next.
							if (!ui.isFocused()) {
								item.setVisible(false);
							}
							if (ui.getStyle() != null) {
								item.setIcon(new BitmapDrawable(ui.getStyle()));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Touches are never consumed here.
	 */
	@Override
	public final boolean onTouch(Component a_lc, MotionEvent a_event) {
		return false;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item, View view,
			Model a_model) {
		return false;
	}

}
