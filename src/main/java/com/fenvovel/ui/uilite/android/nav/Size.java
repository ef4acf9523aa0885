/*
 * Carries no data: the constructor accepts two ints and keeps neither.
 */
package com.fenvovel.ui.uilite.android.nav;

public final class Size {
    public Size(int x, int y) {
    }
}
