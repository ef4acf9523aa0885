package com.fenvovel.framework.uilite;

import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.ListView2;
import com.fenvovel.framework.ui.UiComponent;

/**
 * Extends ListView2 and adds event and view lists, a root and current container, and a start and
 * stop running state.
 */
public interface Model extends ListView2
{
	 UiComponent[] getItemsAt(int index);
	
	  boolean addEvent(InputEvent event);

	  void addView(Focusable view);

	  Focusable getView();
	  
	  Component getController();

	  void removeEvent(InputEvent event);

	  void removeView(Focusable view);

	  Container getCurrent();

	  int getFirstIndex();
	  
	  Container getRoot();
	  
	  int getLastIndex();
	  
	  void start();
	  
	  void stop();
	  
	  void reset();

	  boolean isRunning();

	  /**
	   * The screens reach the main pane (getCurrent) as body, container or content panel, and the
	   * top pane (getRoot) as header or title item.
	   */
	  default Container getBody() {
		  return getCurrent();
	  }

	  default Container getContainer() {
		  return getCurrent();
	  }

	  default Container getContentPanel() {
		  return getCurrent();
	  }

	  default Container getHeader() {
		  return getRoot();
	  }

	  default Container getTitleItem() {
		  return getRoot();
	  }

	  /**
	   * The names the screens use for the members above.
	   */
	  default Container getContent() {
		  return getCurrent();
	  }

	  /** The size of the screen's main pane (its explicit size, else its view's). */
	  default int getWidth() {
		  return getCurrent().getScrollOffset();
	  }

	  default int getHeight() {
		  return getCurrent().getZoom();
	  }

	  default int getId() {
		  return getScreenId();
	  }

	  default boolean isBusy() {
		  return isRunning();
	  }

	  default boolean handleEvent(InputEvent event) {
		  return addEvent(event);
	  }

	  default EventFilter getEventFilter() {
		  return getListener();
	  }

	  default void setCommandListener(EventFilter listener) {
		  setListener(listener);
	  }
	  /**
	   * reset invalidates the screen's view, so it is drawn again.
	   */
	  default void repaint() {
		  reset();
	  }
	  /**
	   * The focused row of the main pane (getPadding is a container's focused child index;
	   * moveChild focuses a child).
	   */
	  default int getIndex() {
		  return getCurrent().getPadding();
	  }
	  default void setFocus(int index) {
		  getCurrent().moveChild(index);
	  }
}
