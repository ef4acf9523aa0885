package com.fenvovel.ui.uilite;

public interface ProgressBarView {
}
