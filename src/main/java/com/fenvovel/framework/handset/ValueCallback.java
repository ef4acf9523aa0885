package com.fenvovel.framework.handset;

/**
 * A generic value callback.
 */
public interface ValueCallback {
    /**
     * Registered through PhoneStateHandler.addValueCallback, which has no matching remove.
     */
    void onValue(int nValue);
}
