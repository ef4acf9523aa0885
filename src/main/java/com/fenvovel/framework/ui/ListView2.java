package com.fenvovel.framework.ui;

public interface ListView2 {
    /**
     * The model is an EventFilter, so it decides which input events are accepted.
     */
    public void setModel(EventFilter component);

    public EventFilter getModel();

    public int getIndex();
}
