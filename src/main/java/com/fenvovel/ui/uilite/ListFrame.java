package com.fenvovel.ui.uilite;

public interface ListFrame {
}
