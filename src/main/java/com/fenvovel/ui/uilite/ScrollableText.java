package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Model;

/**
 * A screen model whose content is a text that can scroll; SoftKeyBar is the implementation that
 * UiFactory.createCheckWidget and createSwitchWidget return.
 */
public interface ScrollableText extends Model {

	void setRange(int side, int extended);

	void addChild(Component child);

	void setContent(String text);

	/**
	 * The text that setContent stores.
	 */
	String getText();

	void setScrollable(boolean scrollable);

	/** The screen's event dispatch (Model.removeEvent, which SoftKeyBar overrides). */
	default void dispatchEvent(InputEvent event) {
		removeEvent(event);
	}

	void setWrapping(boolean wrapping);

	void setLineCount(int count);

	void setMaxLines(int count);

	/** The focused popup or main pane (Model.getController, which SoftKeyBar overrides). */
	default Component getFocusedItem() {
		return getController();
	}

	boolean isAtEnd();

	boolean isScrolling();

	default Container getTitleBar() {
		return getRoot();
	}

	default Container getTitleHolder() {
		return getRoot();
	}

	default Container getTitleWidget() {
		return getRoot();
	}

	/**
	 * The screens set the layout style (95 for a full screen) as setMaxLines.
	 */
	default void setLayoutStyle(int style) {
		setMaxLines(style);
	}

	/**
	 * The scroll arrows: isScrolling shows the back (left) arrow and isAtEnd the forward (right)
	 * one (ScrollingTextLnf), set by setScrollable and setWrapping.
	 */
	default void setShowBackArrow(boolean show) {
		setScrollable(show);
	}

	default void setShowForwardArrow(boolean show) {
		setWrapping(show);
	}

	/**
	 * The generic menus are soft key bits: setLineCount offers them, setMaxLines takes them away.
	 */
	default void addGenericMenu(int menuType) {
		setLineCount(menuType);
	}

	default void removeGenericMenu(int menuType) {
		setMaxLines(menuType);
	}

	/**
	 * Turns on the given soft key bits (0x40: the key that goes back to the main menu), as
	 * addGenericMenu does.
	 */
	default void setFlags(int flags) {
		setLineCount(flags);
	}

	/** The inner (top) pane, which holds the page's title item. */
	default Container getInner() {
		return getRoot();
	}
}
