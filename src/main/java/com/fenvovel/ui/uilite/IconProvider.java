package com.fenvovel.ui.uilite;

public interface IconProvider {
}
