package com.fenvovel.ui.uilite;

public interface NamedItem2 {
}
