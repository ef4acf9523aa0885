package com.fenvovel.ui.uilite;

public interface IntentResultListener {
}
