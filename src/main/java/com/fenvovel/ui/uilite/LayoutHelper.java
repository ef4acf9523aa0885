package com.fenvovel.ui.uilite;

public interface LayoutHelper {
}
