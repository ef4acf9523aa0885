package com.fenvovel.ui.uilite;

/**
 * Something with a name; TitleLabel implements it.
 */
public interface NamedItem2 {

	String getName();
}
