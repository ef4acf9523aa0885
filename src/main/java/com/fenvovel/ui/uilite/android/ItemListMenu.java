package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.SelectableTextItem;
import com.fenvovel.ui.uilite.android.inner.ContextMenuView;

import java.util.Vector;

/**
 * An implementation for a Context Menu list type.
 */
public final class ItemListMenu extends TextFieldItem implements SelectableTextItem {
	// items to be hold in menu data set
	private Vector items;
	/**
	 * An item whose label is in this list is left out of the menu and ignored by setLength. The
	 * match is by String equality, so disabling a label disables every item with that text.
	 */
	private Vector disabledItems;
	// the selected index
	private int selectedIndex;
	// the first item appended
	private String defaultText;
	
	/* track last context menu show time  */
	private static long lastMenuTime = 0;
	
	public ItemListMenu(String title, int id, Context context, Toolkit toolkit) {
		super("", id, context, toolkit);
		
		setLookAndFeel(((LnfFactory) toolkit.getLnfFactory()).createLnf(toolkit));
		
		// The title is set after the super call, which was given an empty string.
		this.text = title;
		setFont(toolkit.createRenderer(4));
		setIndex(6);
	
		items = new Vector();
		disabledItems = new Vector(); 
	}

	/**
	 * Returns the selected index.
	 */
	@Override
	public final int getCount() {
		// Returns the index last passed to setLength, clamped to 0. That holds even when the index
		// was out of range or disabled and the text did not change.
		return selectedIndex;
	}

	
	// selects the item at the given position
	@Override
	public final void setLength(int index) {
		// The index is stored before the range and disabled checks. A rejected index still becomes
		// selectedIndex, but no text change or event follows.
		selectedIndex = (index < 0 ? 0 : index);
		if(items.isEmpty() || selectedIndex >= items.size()) {
			return;
		}
		String selecteeItem = (String)items.elementAt(selectedIndex);
		if(disabledItems.contains(selecteeItem)) {
			return;
		}

		setText(selecteeItem);

		invalidateAll();
		// The event carries this menu as its extra, so the handler can read the new selection from
		// it.
		InputEvent inputEvent = resourceLoader.createEvent(20, id, 0, getModel());
		inputEvent.setExtra(this);
		forwardEvent(inputEvent);
	}

	/**
	 * Adds an item to the menu; the first item added becomes the default text.
	 */
	@Override
	public final void appendItem(String text) {
		// Only the first appended item sets defaultText. Later items never change it.
		if(items.isEmpty()) {
			defaultText = text;
		}
		items.addElement(text);
	}
	
	@Override
	public final boolean onCreateMenu(Menu menu) {
		boolean added = false;
		for (int i = 0; i < items.size(); i++) {
			String item = (String)items.elementAt(i);
			boolean itemEnabled = (disabledItems == null ? true : !disabledItems.contains(item));
			if(itemEnabled) {
				// The item id and order are the position in items, which onMenuItemClick hands
				// back to setLength. Disabled items leave gaps in the ids, but each id still maps
				// to a position.
				menu.add(6, i, i, item);
				added = true;
			}
		}
		 
		if (added) {
			// bring the input focus to context menu
			innerView.getPrimaryView().setFocusableInTouchMode(true);
			innerView.getPrimaryView().requestFocus();
		}
		return true;
	}
	
	@Override
	public final boolean onMenuItemSelected(MenuItem status, View targetComponent) {
		return this.onMenuItemClick(status, targetComponent);
	}
	
	@Override
	public final boolean handleEvent(InputEvent event) {	
		if (event.getType() == 2 && event.getCount() == -2) {
			// ignore MENU events repeated within a short time
			long curTime = System.currentTimeMillis();
			// lastMenuTime is static, so all instances share the 1500 ms window. A repeat within
			// it is consumed without showing the menu.
			if( (curTime - lastMenuTime) >  1500) {
			  clear();
			
			  // remove selection for idle status
			  innerView.getPrimaryView().setFocusableInTouchMode(false);

			  lastMenuTime = curTime;
			}
			return true;
		} else {
			return super.handleEvent(event);	
		}
	}
	
	@Override
	protected final void createInnerView() {
		innerView = new ContextMenuView(context, this, resourceLoader);
	}

	@Override
	public final boolean onMenuItemClick(MenuItem menu, View itemSelectd) {
	
		// Group 6 is the group onCreateMenu uses for the list items.
		if (menu.getGroupId() == 6) {
			// the menu item's id is the index of the selection
			setLength(menu.getItemId()); 
		} else if(menu.getGroupId() == 1) { // regular menu items are not handled here
			return false; 
		} else {
			// Items from any other group become a type 1 event with the item id, sent to the
			// model's handler.
			Model model = getModel();
			InputEvent ie = resourceLoader.createEvent(1, menu.getItemId(), 0, model);
			model.getListener().accept(ie);
		}
		return true;
	}

	@Override
	public final String getLabelAt(int i) {

		if (i < 0) {
			i = 0;
		}
		if(!items.isEmpty() && i < items.size()) {
			return (String)items.elementAt(i);
		} 
		return null;
	}

	/**
	 * Shows the context menu.
	 */
	@Override
	public final void clear() { 
		// Despite its name, this opens the context menu, and handleEvent relies on that.
		getViewWrapper().getPrimaryView().showContextMenu();
	}
	
	
	/**
	 * Shows the given text in the menu's field, as a selection does.
	 */
	@Override
	public final void setInputText(String text) {
		setText(text);
	}

	@Override
	public final TextRenderer getLeftIcon() {
		return resourceLoader.createRenderer(5);
	}	

	
}
