package com.fenvovel.ui.uilite;

public interface MapViewScreen {
}
