package com.fenvovel.framework.uilite.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.framework.ui.IntKey;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.PropertyBag;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Toolkit;

import java.util.Hashtable;
import java.util.Vector;

/**
 *  A container to manage UiComponents and/or containers
 * 
 */
public abstract class ComponentContainer extends AndroidComponent implements
		Container {

	/**
	 * Stays -1 until moveChild is called. restoreFocus only acts on values of 0 or more.
	 */
	protected int focusedIndex = -1;
	protected LayoutManager layoutManager;

	protected Vector children = new Vector();

	@Override
	public void detach() {
		// Detach is passed down to every child in order.
		for (int i = 0; i < countChildren(); i++) {
			getChild(i).detach();
		}
		
	}

	@Override
	public final TextRenderer getBorder() {
		// Without its own border, the container uses the nearest ancestor's border.
		return super.getBorder() != null ? super.getBorder() : parentContainer != null ? parentContainer
				.getBorder() : null;
	}

	/**
	 * Default Constructor
	 * @param id a developer declared unique integer
	 * @param context a context
	 * @param resourceFactory the resource toolkit
	 * @see Component
	 */
	public ComponentContainer(int id, Context context, Toolkit resourceFactory) {
		this(id, null, context, resourceFactory);

	}

	/**
	 * Custom Constructor 
	 * @param id a developer declared unique integer
	 * @param properties a declared style properties hash table
	 * @param context a context
	 * @param resourceFactory the resource toolkit
	 * @see Component
	 */

	public ComponentContainer(int id, Hashtable properties, Context context,
			Toolkit resourceFactory) {
		super(id, properties, context, resourceFactory);
		// The layout manager must exist before getViewWrapper is called below. If it is not a
		// ComponentLayout, the wrapper is null and the next line throws.
		layoutManager = resourceFactory.createLayoutManager(2);
		setIndex(20);
		getViewWrapper().getSecondaryView().setId(id);
		// These calls overwrite the zOrder and priority set by the superclass constructor,
		// including its LOCK_A adjustment.
		setHeight(Integer.MAX_VALUE);
		setX(Integer.MAX_VALUE - 1);
	}

	/**
	 * Focus the first child
	 * @return void
	 */
	@Override
	public final void clearChildren() {
		moveChild(0);
	}

	/**
	 * Default implementation of method {@link Container#getFocused()} 
	 * @return currently focused component
	 */
	@Override
	public Component getFocused() {

		if (children == null) {
			return null;
		}

		Component focused = null;
		// Descends the Android focus chain to the deepest focused view and maps a ComponentView to
		// its component. It then climbs until it reaches a direct child of this container, and
		// gives null if none is found.
		if (getViewWrapper().getSecondaryView() instanceof ViewGroup) {
			View v = ((ViewGroup) getViewWrapper().getSecondaryView())
					.getFocusedChild();

			while (v instanceof ViewGroup) {
				View child = ((ViewGroup) v).getFocusedChild();

				if (child == null) {
					break;
				}

				v = child;
			}

			if (v instanceof ComponentView) {
				focused = ((ComponentView) v).getComponent();
			}

			if (focused != null) {
				while (true) {

					if (equals(focused.getParent())) {
						break;
					}

					focused = focused.getParent();

					if (focused == null) {
						break;
					}

				}

			}

		}

		return focused;
	}

	/**
	 * Get the view wrapper of the layout manager
	 * @return internal view instance of current component
	 */
	@Override
	public ViewWrapper getViewWrapper() {
		return layoutManager instanceof ComponentLayout ? ((ComponentLayout) layoutManager)
				.getWrapper()
				: null;
	}

	/**
	 * Internal container query method
	 * @return layout param of current component
	 */
	@Override
	protected ViewGroup.LayoutParams createLayoutParams() {
		return layoutManager instanceof ComponentLayout ? ((ComponentLayout) layoutManager)
				.getWrapper().createLayoutParams()
				: null;
	}

	/**
	 * Lay out the children if the view has any
	 */
	protected final void relayout() {

		// Layout runs only once the secondary view already has child views. That view must be a
		// ViewGroup.
		if (getViewWrapper() != null && getViewWrapper().getSecondaryView() != null 
				&& ((ViewGroup) getViewWrapper().getSecondaryView()).getChildCount() > 0) {

			if (layoutManager != null) {
				layoutManager.layoutChildren(this);
			}

		}

	}

	/**
	 * Internal implementation of method {@link Container#getLayoutManager()}
	 * @return packaged layout manager instance
	 */
	@Override
	public final LayoutManager getLayoutManager() {
		return layoutManager;
	}

	/**
	 * Internal implementation of method {@link Container#insertChild(int, Component)}
	 * @param index as destination of the component among its sibling
	 * @param child a proper instance of {@link Component}
	 * @return void
	 */
	@Override
	public final void insertChild(int index, Component child) {
		// The container is set before insertion. An index outside 0 to size makes Vector throw.
		child.setContainer(this);
		children.insertElementAt(child, index);
		relayout();
	}

	/**
	 * Add a child component
	 * @param child a proper instance of {@link Component}
	 * @return void
	 */
	@Override
	public void setBorderStyle(Component child) {
		if (child != null) {
			child.setContainer(this);
			children.addElement(child);
			relayout();
		}
		
	}

	/**
	 * Internal implementation of method {@link Container#setLayoutManager(LayoutManager)}
	 * @param layoutManager a valid instance of implementation class of {@link LayoutManager}
	 * @return void
	 */
	@Override
	public final void setLayoutManager(LayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	/**
	 * Remove all children
	 */
	@Override
	public final void validateTree() {
		children.removeAllElements();
	}

	public final int setBorder(Component child) {
		return children.indexOf(child);
	}

	/**
	 * Release references of this container and its children
	 * @return void
	 */
	@Override
	public void revalidate() {
		try {
			// The superclass clears parentContainer first. Any Throwable is swallowed, and the
			// manager and children are cleared afterwards in every case.
			super.revalidate();

			for (int i = 0; i < countChildren(); i++) {
				((AndroidComponent) getChild(i)).revalidate();
			}

			children.removeAllElements();

			if (layoutManager instanceof ComponentLayout) {
				((ComponentLayout) layoutManager).detach();
			}

		} catch (Throwable t) {
			// NOP
		}
		layoutManager = null;
		children.removeAllElements();
	}

	/**
	 * Internal implementation of method {@link Component#dispatchEvent(InputEvent)}
	 * @param event a user defined implementation class of {@link InputEvent}
	 * @return true if event get consumed, otherwise false
	 */
	@Override
	public boolean dispatchEvent(InputEvent event) {
		// Events bubble up to the root container, which hands them to its model. With neither a
		// parent nor a model, the result is false.
		return getContainer() != null ? getContainer().dispatchEvent(event)
				: getModel() != null ? getModel().addEvent(event) : false;
	}

	/**
	 * Set focusable state of all children and of current component
	 * @param newState new state value
	 * @see Component
	 * @return void
	 */
	@Override
	public final void setEnabled(boolean newState) {

		// Children are updated before this container.
		for (int i = 0; i < countChildren(); i++) {
			getChild(i).setEnabled(newState);
		}

		super.setEnabled(newState);
	}

	/**
	 * Set enabled state of all children
	 * @param newState new state value
	 * @see Component
	 * @return void
	 */
	@Override
	public final void setViewEnabled(boolean newState) {

		// Only the children change. This container's own enabled flag stays as it was.
		for (int i = 0; i < countChildren(); i++) {
			getChild(i).setViewEnabled(newState);
		}
		
	}

	/**
	 * get valid child count
	 * @see Container
	 * @return child count
	 */
	@Override
	public final int countChildren() {
		return children == null ? 0 : children.size();
	}

	/**
	 * Set visible state of all children
	 * @param newState new state value
	 * @see Component
	 * @return void
	 */
	@Override
	public void setOpaque(boolean newState) {
		// Only the children change. This container's visible flag is not touched.
		for (int i = 0; i < countChildren(); i++) {
			getChild(i).setOpaque(newState);
		}
		
	}

	/**
	 * Internal default implementation
	 * @see Component
	 * @return focused child's index, -1 if none
	 */
	@Override
	public final int getPadding() {
		Component focused = getFocused();
		return focused == null ? -1 : children.indexOf(focused);
	}

	/**
	 * Default implementation of method  {@link Component#getHeight()}
	 * @return styled or set value, or Integer.MAX_VALUE - 1 if unset
	 */
	@Override
	public final int getHeight() {
		// A style value overrides zOrder and is stored into it. The stored property must be an
		// Integer. Zero is reported as Integer.MAX_VALUE - 1.
		IntKey value = getStyle(LOCK_A);

		if (value != null) {
			PropertyBag bag = value.handler.getProperties(value);

			if (bag != null) {
				zOrder = ((Integer) bag.get(LOCK_A))
						.intValue();
			}

		}

		return zOrder == 0 ? Integer.MAX_VALUE - 1 : zOrder;
	}

	/**
	 * Default implementation of method {@link Component#getWidth()}
	 * @return styled or set value, or Integer.MAX_VALUE - 1 if unset
	 */
	@Override
	public final int getWidth() {
		// Same rule as getHeight, applied to priority through LOCK_B.
		IntKey value = getStyle(LOCK_B);

		if (value != null) {
			PropertyBag mask = value.handler.getProperties(value);

			if (mask != null) {
				priority = ((Integer) mask.get(LOCK_B))
						.intValue();
			}

		}

		return priority == 0 ? Integer.MAX_VALUE - 1 : priority;
	}

	@Override
	public final Component getChild(int index) {
		// An out-of-range index gives null instead of throwing.
		return index < children.size() && index >= 0 ? (Component) children
				.elementAt(index) : null;
	}

	/**
	 * Default implementation of method {@link Container#removeChild(int)}}
	 * @param index a valid index
	 * @return void
	 */
	@Override
	public final void removeChild(int index) {
		// The removed child keeps its container reference, no relayout runs, and focusedIndex is
		// not adjusted.
		children.removeElementAt(index);
	}

	/**
	 * Remember the index and focus the child at it
	 * @param index child index
	 * @return void
	 */
	@Override
	public final void moveChild(int index) {
		// The index is stored even when no child exists there, so restoreFocus can use it later.
		focusedIndex = index;
		Component target = getChild(index);

		if (target != null) {
			target.layout();
		}

	}

}
