/*
 * A list item that carries a byte type code, returned by getByteValue, and is drawn through a
 * ClickableInputView. It takes the list look and feel from the toolkit's factory and reports
 * itself enabled while its inner view is pressed.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;

import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.ByteValueItem;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.TextWidget;
import com.fenvovel.ui.uilite.android.inner.ClickableInputView;

public final class TypedItem extends TextWidget implements ByteValueItem
{
    private byte type;

    /**
     * Constructs an item with the specified text
     *
     * @param text the text to be shown
     */
    public TypedItem(int id, String text, byte type, Context context, Toolkit app)
    {
        super(text, id, context, app);
        this.type = type;
        setPadding(8, 0, 0, 0);

        // The cast requires the toolkit's look-and-feel factory to be an LnfFactory, or
        // construction fails with ClassCastException.
        setLookAndFeel(((LnfFactory) app.getLnfFactory()).createListLnf(app));
    }

    @Override
    public final boolean isEnabled()
    {
        boolean enabled;
        if (innerView != null && innerView instanceof ClickableInputView)
        {
            enabled = ((ClickableInputView) innerView).pressed ? true : super.isEnabled();

        }
        else
        {
            enabled = super.isEnabled();
        }

        return enabled;
    }

    @Override
    protected final void createInnerView()
    {
        innerView = new ClickableInputView(context, this, resourceLoader);
    }

    @Override
    public final byte getByteValue()
    {
        return type;
    }
}
