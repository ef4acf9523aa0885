/*
 * A text component drawn by an ExpandableTextView, holding the text, a text style, an alignment
 * and optional sub-rows. The renderer kept in commandHandler sets the view's text size, typeface
 * and colour. That happens only while no look-and-feel is set, otherwise the look-and-feel draws.
 * setText marks the view dirty only when the text really changes. release drops the view and
 * sub-rows, and methods that use the view must not be called after it.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.FocusChangeAdapter;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.ValueEditor;
import com.fenvovel.ui.uilite.android.inner.ExpandableTextView;

import java.util.Vector;

public final class TextItem extends AndroidComponent implements ValueEditor {
    private TextRenderer textStyle;
    private String text;
    private Vector subItems;
    private boolean ready = false;
    private ExpandableTextView view;
    private byte alignment;
    public boolean dirty;
    public int selectedIndex = -1;

    public TextItem(int id, String name, TextRenderer componentStyle, boolean needRec,
            Context context, Toolkit defaultFactory) {
        super(id, context, defaultFactory);

        setPadding(8, 0, 0, 1);
        text = name;
        textStyle = componentStyle;
        // The font renderer is kept in commandHandler, starting as renderer 1 until setFont
        // replaces it.
        commandHandler = defaultFactory.createRenderer(1);
        // The view is created only after this call, and setLookAndFeel touches the view only for a
        // null look-and-feel.
        setLookAndFeel(((LnfFactory) defaultFactory.getLnfFactory())
                .createScrollLnf(defaultFactory));
        setIndex(20);
        view = new ExpandableTextView(context, this, defaultFactory);
    }

    @Override
    protected final ViewGroup.LayoutParams createLayoutParams() {
        return null;
    }

    @Override
    public final void setAlignment(byte value) {
        alignment = value;
    }

    @Override
    public final void setFont(TextRenderer renderer) {
        // A null renderer is ignored. The view's size changes only with no look-and-feel and an
        // existing view, and the new renderer is still stored otherwise.
        if (renderer != null) {
            this.commandHandler = renderer;
            if (getLookAndFeel() == null) {
                if (view != null) {
                    view.setTextSize(commandHandler.getAscent());
                }
            }
        }
    }

    @Override
    public final String getText() {
        return text;
    }

    @Override
    public final void setLookAndFeel(LookAndFeel lookandfeel) {
        super.setLookAndFeel(lookandfeel);
        // With no look-and-feel the view shows the text directly. The renderer's getFont() must
        // return a Typeface because of the cast.
        if (lookandfeel == null) {
            view.setText(text);
            if (commandHandler != null) {
                view.setTextSize(commandHandler.getAscent());
                view.setTypeface((Typeface) commandHandler.getFont());
                view.setTextColor(getTextColor(isEnabled()));
            }
        }
    }

    @Override
    public final TextRenderer getTextStyle() {
        return textStyle;
    }

    @Override
    public final void setTextStyle(TextRenderer style) {
        textStyle = style;
    }

    public final byte getTextAlignment() {
        return alignment;
    }

    @Override
    public final void setText(String text) {
        // Unchanged text is skipped; a null current text is always replaced, and the view is
        // marked dirty before the new text is stored.
        if (this.text == null || !this.text.equals(text)) {
            view.markDirty(true);
            this.text = text;
        }
    }

    public final void setSubItems(Vector newRows) {
        subItems = newRows;
    }

    public final Vector getSubItems() {
        return subItems;
    }

    /**
     * Keeps the text to one line, or lets it wrap (the default). AddressDetailPage passes false;
     * setWrapText/setWrapping(wrap) are this with !wrap.
     */
    public final void setSingleLine(boolean single) {
        view.setSingleLine(single);
    }

    @Override
    public final void setEditable(boolean editable) {
        dirty = true;
    }

    @Override
    public final void release() {
        // After release getViewWrapper returns null.
        super.revalidate();
        view = null;
        subItems = null;
    }

    @Override
    public final ViewWrapper getViewWrapper() {
        return view;
    }

    @Override
    public final void setVisible(boolean visible) {
        // The focus listener is attached once, and an existing listener is kept.
        if (view != null && (view.getPrimaryView() != null)) {
            if (view.getPrimaryView().getOnFocusChangeListener() == null) {
                view.getPrimaryView().setOnFocusChangeListener(
                        new FocusChangeAdapter(this));
            }
        }

        // Only a visible item with a theme calls the theme's onHide.
        if (visible && theme != null) {
            theme.onHide(this);
        }
        // Resetting the layout params of the secondary view is disabled.
        if (((width == 0) || (height == 0)) || visible) {
            if (false && (view != null)) {
                if (view.getSecondaryView() != null) {
                    view.getSecondaryView().setLayoutParams(
                            createLayoutParams());
                }
            }
        }
    }
}
