package com.fenvovel.ui.uilite;

public class LnfFactory {
}
