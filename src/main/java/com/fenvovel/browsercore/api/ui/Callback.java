/*
 * Single-method action interface; UiContext declares methods to add and remove such callbacks.
 */
package com.fenvovel.browsercore.api.ui;

public interface Callback {
    void execute();
}
