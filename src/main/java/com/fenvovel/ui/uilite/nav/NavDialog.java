package com.fenvovel.ui.uilite.nav;

import com.fenvovel.framework.uilite.Container;

/**
 * A container that can show a message with a title, a body and one button.
 */
public interface NavDialog extends Container {
    public void showMessage(int messageType, int requestHandle, String title, String body, String buttonText);
}
