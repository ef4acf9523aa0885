package com.fenvovel.ui.uilite;

public interface CounterEditor {
}
