/*
 * A UI component that holds child components and returns them as an array.
 */
package com.fenvovel.framework.ui;

public interface ComponentContainer extends UiComponent {
    public UiComponent[] getChildren();
}
