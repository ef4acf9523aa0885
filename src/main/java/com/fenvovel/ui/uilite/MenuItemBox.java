package com.fenvovel.ui.uilite;

public interface MenuItemBox {
}
