package com.fenvovel.framework.uilite.android;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.ListView2;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;

/**
 * Provide multiple input handling routines for Android.
 * 
 */
public abstract class InputController {

	/**
	 * These fields are public and mutable, so any caller may replace them.
	 */
	public EventFilter eventHandler;
	public ListView2 commandQueue;
	public UiComponent[] items;
	protected Activity activity;
	protected Toolkit resourceProvider;
	/**
	 * Never assigned in this class; a subclass has to set it.
	 */
	protected static InputController instance;
	
	/**
	 * Get singleton instance of {@link InputController}
	 * 
	 * @return singleton instance
	 */
	public static InputController getInstance() {
		// Returns null until a subclass assigns the instance.
		return instance;
	}

	/**
	 * Called when menu is created
	 * 
	 * @param menu
	 *            menu
	 * @param view
	 *            current view
	 * @param model
	 *            related model
	 */
	public abstract void onCreateMenu(Menu menu, View view, Model model);

	/**
	 * Called when menu item is selected
	 * 
	 * @param item
	 *            menu item
	 * @param view
	 *            current view
	 * @param model
	 *            related model
	 * @return is event consumed
	 */
	public abstract boolean onMenuItemSelected(MenuItem item, View view,
			Model model);

	/**
	 * Called when key down event happens
	 * 
	 * @param component
	 *            source component
	 * @param keyCode
	 *            related key code
	 * @param event
	 *            original event
	 * @return is event consumed
	 */
	public abstract boolean onKeyDown(Component component, int keyCode,
			KeyEvent event);

	/**
	 * Called when up/down/move event of screen happens
	 * 
	 * @param component
	 *            source component
	 * @param event
	 *            original event
	 * @return is event consumed
	 */
	public abstract boolean onTouch(Component component, MotionEvent event);

	/**
	 * Release related resources
	 */
	public void release() {

	}

	/**
	 * Called when an Android system item is clicked
	 * 
	 * @param item
	 *            source item
	 * @param view
	 *            original view
	 * @param model
	 *            related model
	 * @return is event consumed
	 */
	public abstract boolean onMenuItemClick(MenuItem item, View view,
			Model model);

	/**
	 * Called when key up event happens
	 * 
	 * @param component
	 *            source component
	 * @param keyCode
	 *            related key code
	 * @param event
	 *            original event
	 * @return is event consumed
	 */
	public abstract boolean onKeyUp(Component component, int keyCode,
			KeyEvent event);

	/**
	 * Called when key long pressed event happens
	 * 
	 * @param component
	 *            source component
	 * @param keyCode
	 *            related key code
	 * @param event
	 *            original event
	 * @return is event consumed
	 */
	public abstract boolean onKeyLongPress(Component component, int keyCode,
			KeyEvent event);
}
