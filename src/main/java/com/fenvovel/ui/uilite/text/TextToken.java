/*
 * One piece of styled text: a type code, its text (empty by default) and a closing flag.
 */
package com.fenvovel.ui.uilite.text;

public final class TextToken {
    public int type;
    public String text;
    public boolean eof;

    public TextToken(int type) {
        this(type, "");
    }

    public TextToken(int type, String text) {
        this.type = type;
        this.text = text;
        this.eof = false;
    }
}
