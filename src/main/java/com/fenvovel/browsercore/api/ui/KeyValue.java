/*
 * One property name and value that Widget.applyState passes to setProperty.
 */
package com.fenvovel.browsercore.api.ui;

public final class KeyValue {
    public String key;
    public String value;
}
