/*
 * A non-editable text item drawn through a ClickableInputView, with optional left and right icons
 * and a separate value string. getLeftIcon prefers an icon set explicitly and otherwise builds one
 * from resourceLoader. isEnabled reports true while the inner view is pressed. setText replaces
 * the text and clears all scroll state, and layout asks the primary view for touch focus and marks
 * focus as pending.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;

import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.DualIconItem;
import com.fenvovel.ui.uilite.TextWidget;
import com.fenvovel.ui.uilite.android.inner.ClickableInputView;

import java.util.Hashtable;

/**
 * An standard textView item
 *
 */
public class TextFieldItem extends TextWidget implements DualIconItem
{
    /**
     * Value written by setName and returned by getValue, kept apart from the displayed text.
     */
    String text2;
    private TextRenderer command,
            secondaryCommand;

    /**
     * Constructs an item with the specified text
     *
     * @param text the text to be shown
     * @param id the id
     * @param context the android context to access UI resources
     * @param app the underlining application context
     */
    public TextFieldItem(String text, int id, Context context, Toolkit app)
    {
        super(text, id, context, app);
        // Both constructors apply the same padding and scroll settings, so a change here belongs
        // in both.
        setPadding(8, 8, 2, 2);
        scrollThreshold = 3;
        scrollStep = 4;
    }

    public TextFieldItem(String text, int id, Hashtable bizProps, Context context, Toolkit app)
    {
        super(text, id, bizProps, context, app);
        setPadding(8, 8, 2, 2);
        scrollThreshold = 3;
        scrollStep = 4;
    }

    @Override
    public com.fenvovel.framework.ui.TextRenderer getLeftIcon()
    {
        // Precedence is the icon set by setLeftIcon, then a renderer sized to the border's ascent,
        // then renderer 5. The two fallbacks build a new renderer on each call.
        TextRenderer icon = null;
        if (command != null)
        {
            icon = command;
        }
        else if (getBorder() != null)
        {
            TextRenderer b = getBorder();
            icon = resourceLoader.createRendererSized(9, b.getAscent());
        }
        else
        {
            icon = resourceLoader.createRenderer(5);
        }
        return icon;
    }

    @Override
    public final boolean isEditable()
    {
        return false;
    }

    @Override
    public final boolean isEnabled()
    {
        boolean enabled;
        if (innerView != null && innerView instanceof ClickableInputView)
        {
            // A pressed view counts as enabled even when the superclass reports it disabled.
            enabled = ((ClickableInputView) innerView).pressed ? true : super.isEnabled();

        }
        else
        {
            enabled = super.isEnabled();
        }

        return enabled;
    }

    @Override
    protected void createInnerView()
    {
        innerView = new ClickableInputView(context, this, resourceLoader);
    }

    @Override
    public final com.fenvovel.framework.ui.TextRenderer getRightIcon()
    {
        return secondaryCommand;
    }

    @Override
    public final String getValue()
    {
        return text2;
    }

    @Override
    public final void setLeftIcon(com.fenvovel.framework.ui.TextRenderer icon)
    {
        this.command = icon;
    }

    @Override
    public final void setName(String name)
    {
        this.text2 = name;
    }

    @Override
    public final void setRightIcon(com.fenvovel.framework.ui.TextRenderer icon)
    {
        this.secondaryCommand = icon;
    }

    @Override
    public final void layout()
    {
        // Focus is requested only when the wrapper and primary view exist, the view is focusable
        // and it has a root view; pendingFocus is set in every case.
        if (getViewWrapper() != null && getViewWrapper().getPrimaryView() != null
                && getViewWrapper().getPrimaryView().isFocusable())
        {
            if (getViewWrapper().getPrimaryView().getRootView() != null)
            {
                getViewWrapper().getPrimaryView().requestFocusFromTouch();
            }
        }
        pendingFocus = true;
    }

    @Override
    public final void setText(String text)
    {
        this.text = text;
        // All scroll state is reset before the view is refreshed, so the new text starts
        // unscrolled.
        extent = 0;
        scrollOffset = 0;
        scrollCounter = -1;
        reversing = false;
        scrolled = false;
        scrollArmed = false;
        invalidateAll();
    }
}
