package com.fenvovel.ui.uilite;

public interface UiFactory {
}
