package com.fenvovel.ui.uilite.nav;

import com.fenvovel.framework.uilite.Container;

/**
 * A container that can show a message with a title, a body and one button.
 */
public interface NavDialog extends Container, NavControl {
    public void showMessage(int messageType, int requestHandle, String title, String body, String buttonText);

    /**
     * The route summary's name for showMessage: page count, page index and the three texts.
     */
    default void update(int count, int index, String message, String title, String details) {
        showMessage(count, index, message, title, details);
    }
}
