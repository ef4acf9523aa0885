/*
 * A tree menu entry that can hold child items and can be toggled open or closed. addChildItem
 * stores each child and points the child's next link at this node, so getNext walks toward the
 * root. An action event of type 8 with count -2 opens or closes a node that has children; a
 * childless node sends a type-9 event instead. Opening or closing records the node's position in
 * its linker, tells the listener, and calls setMarked, which rebuilds the linker's tree.
 */
package com.fenvovel.ui.uilite;

import android.content.Context;
import android.view.ViewGroup;

import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Item;
import com.fenvovel.framework.uilite.ItemListener;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;

import java.util.Vector;

public class MenuNode extends BaseWidget implements Item {
	private Item parentNode;
	private Vector children;
	/**
	 * This stays true until the first addChildItem, and it decides whether an action event toggles
	 * the node or is forwarded.
	 */
	private boolean childless = true;
	private boolean open;
	protected ItemListener itemListener;
	private Component owner;
	protected ItemLinker manager;

	public MenuNode(int a_flags, Context a_Context, Toolkit a_viewFactory,
			String a_text, boolean a_marked,
			ItemListener a_listener, Component a_component) {
		super(a_flags, a_text, a_Context, a_viewFactory);
		open = a_marked;
        itemListener = a_listener;
        setFont(a_viewFactory.createRenderer(4));
        setLookAndFeel(((LnfFactory) a_viewFactory.getLnfFactory()).createItemLnf( a_viewFactory));	
		owner = a_component;
	}

	@Override
	protected final ViewGroup.LayoutParams createLayoutParams() {		
		return null;
	}
	
	@Override
	public final boolean isMarked() {
		return open;
	}

	protected void notifySelected() {
		Tree dynamicTree = manager == null ? null : manager.navigator;
		int pos = -1;
		// Finds this node's position in the linked tree by a linear scan. With no manager, pos
		// stays -1 and selectedIndex is left as it is.
		for (int i = 0; dynamicTree != null && i < dynamicTree.getDepth(); i++) {
			if (dynamicTree.getNode(i) == this) {
				pos = i;
				break;
			}
		}

		if (pos != -1) {
			manager.selectedIndex = pos;
		}
		// A closed node reports onItemAdded as it opens, and an open node reports onItemRemoved as
		// it closes.
		if (!open) {
			if (itemListener != null) {
				itemListener.onItemAdded(this);
			}
		} else {
			if (itemListener != null) {
				itemListener.onItemRemoved(this);
			}
		}
		setMarked(!open);
	}

	@Override
	public final Item getChildItem(int a_index) {
		if (children != null) {
			if (a_index < 0 || a_index >= children.size())
				return null;

			return (Item) children.elementAt(a_index);
		}

		return null;
	}

	@Override
	public final void addChildItem(Item a_item) {
		if (children == null) {
			children = new Vector();
		}
		children.addElement(a_item);
		a_item.setNext((Item) this);
		childless = false;
	}

	@Override
	public final Item getNext() {
		return parentNode;
	}

	@Override
	public final void setNext(Item a_Item) {
		parentNode = a_Item;
	}

	@Override
	public final void setMarked(boolean a_marked) {
		open = a_marked;
		// A node that is not linked only changes its flag.
		if (manager != null) {
			((ListWidget) manager.navigator).clearItems();
			manager.linkAll();
			Item next = parentNode;
			// Every ancestor is marked open. Each ancestor that has a manager rebuilds the tree
			// again in its own setMarked and walks its own ancestors.
			while (next != null) {
				next.setMarked(true);
				next = next.getNext();
			}
			this.invalidateAll();
		}
	}
	
	protected boolean isActionKey(int a_type){
		return a_type == 8;
	}

	@Override
	public final boolean handleEvent(InputEvent a_evt) {
		if(super.handleEvent(a_evt)){
			return true;
		}else if (isActionKey(a_evt.getType())
				&& a_evt.getCount() == -2) {
			// A childless node sends its own event, and if that event is not handled this method
			// returns false.
			if (childless) {
				if(handleKeyEvent(a_evt)){
					return true;
				}
			} else {
				notifySelected();
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean isDefault() {
		return childless;
	}


	@Override
	public final int getPriority() {
		return children == null ? 0 : children.size();
	}


	@Override
	public final Component getOwner() {
		return owner;
	}


	@Override
	public final int getIndexValue() {
		// Depth is found by counting parent links. A top node gives 0, its child 1 and a
		// grandchild 2.
		Item next = parentNode;
		int value = 0;
		while (next != null) {
			value++;
			next = next.getNext();
		}
		return value;
	}

	@Override
	public final void setText(String a_text) {
		text = a_text;
		// The extent is reset so it is worked out again for the new text.
		extent = 0;
	}

	@Override
	public final void revalidate() {
		super.revalidate();
		// Drops the linker, parent, children and listener links, so after this the node acts as a
		// childless, unlinked entry.
		manager = null;
		parentNode = null;
		children = null;
		itemListener = null;
	}

	@Override
	public final String getLabel() {		
		return text;
	}
	
	protected boolean handleKeyEvent(InputEvent a_e) {
		// The new event has type 9 and carries this node's flags, the incoming event's handler,
		// and this node as its extra.
		InputEvent event = resourceLoader.createEvent(9, this
				.getFlags(), 0, a_e.getHandler());
		event.setExtra(this);
		return forwardEvent(event);
	}
	
	@Override
	public boolean isEnabled() {
		        // A node also counts as enabled while its secondary view is pressed.
		        return super.isEnabled() || this.getViewWrapper().getSecondaryView().isPressed();
	}
}
