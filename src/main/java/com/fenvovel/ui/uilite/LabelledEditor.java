package com.fenvovel.ui.uilite;

public interface LabelledEditor {
}
