/*
 * Notified with a new integer state.
 */
package com.fenvovel.browsercore.api;

public interface StateCallback {
    void onState(int state);
}
