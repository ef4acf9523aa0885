/*
 * A screen with an id and one settable EventFilter listener.
 */
package com.fenvovel.framework.ui;

public interface ListView2 {
    public void setListener(EventFilter listener);

    public EventFilter getListener();

    public int getScreenId();
}
