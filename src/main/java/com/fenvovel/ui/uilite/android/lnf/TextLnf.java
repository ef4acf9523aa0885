package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.impl.TextViewImpl;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.ui.uilite.ByteValueItem;

/**
 * Draws one text label inside the component's padded box, over a background fill and underline
 * painted by applyStyle.
 */
public final class TextLnf extends BaseLookAndFeel
{
    private Toolkit parent;

    private int textColor = 0xffbbbbbb;

    public TextLnf(Toolkit uiLiteFactory)
    {
        super();
        this.parent = uiLiteFactory;
    }

    @Override
    public final void onShow(com.fenvovel.framework.ui.Graphics g, Component target)
    {

        // The getColor value is passed back to setColor at the end, so the color in effect before
        // this draw is restored.
        int oldColor = g.getColor();
        TextRenderer font = g.getTextRenderer();

        int x, y;
        boolean focused = target.isEnabled();

        // Horizontal placement comes from the color bits. Bit 8 puts x at getScrollOffset minus
        // getHeight2. Bit 1 centres x in the inner width: getScrollOffset 100, getPaddingLeft 10 and
        // getHeight2 6 give 10 + 84 / 2 = 52. With neither bit, x is getPaddingLeft.
        if ((target.getColor() & 8) != 0)
        {
            x = target.getScrollOffset() - target.getHeight2();
        }
        else if ((target.getColor() & 1) != 0)
        {
            x = target.getPaddingLeft()
                    + ((target.getScrollOffset() - target.getPaddingLeft() - target.getHeight2()) / 2);
        }
        else
        {
            x = target.getPaddingLeft();
        }

        // Vertical placement: bit 0x10 takes getX, bit 0x20 takes getZoom minus getY, and
        // otherwise the midpoint is used. For example, getZoom 40, getX 4 and getY 6 give 4 + 30 /
        // 2 = 19.
        if ((target.getColor() & 0x10) != 0)
        {
            y = target.getX();
        }
        else if ((target.getColor() & 0x20) != 0)
        {
            y = target.getZoom() - target.getY();
        }
        else
        {
            y = target.getX() + ((target.getZoom() - target.getX() - target.getY()) / 2);
        }

        // The style is applied before the label so the fill and underline end up beneath the text.
        applyStyle(g, focused, target);

        g.setColor(target.getPreferredWidth(focused));
        TextViewImpl item = (TextViewImpl) target;
        if (target.getBorder() != null)
        {
            g.setFont(target.getBorder());
        }
        String label = item.getLabel();
        if (label != null)
        {
            if (item.isViewEnabled())
            {
                g.setColor(item.getPreferredWidth(focused));
            }
            else
            {
                g.setColor(textColor);
            }

            int centerX = item.getItemCount();
            // When selectable, bits 1 and 8 recompute x from the label's full width. With neither
            // bit set, x keeps the value chosen above.
            if (item.isSelectable())
            {
                if ((item.getColor() & 1) != 0)
                {
                    x = item.getPaddingLeft()
                            + g.getTextRenderer().stringWidth(label) / 2;
                }
                else if ((item.getColor() & 8) != 0)
                {
                    x = item.getPaddingLeft() + g.getTextRenderer().stringWidth(label);
                }
            }
            int editX = x - centerX;
            int editWidth = item.getScrollOffset() - item.getPaddingLeft() - item.getHeight2();
            int editHeight = item.getZoom() - item.getX() - item.getY();
            // The clip is the padded inner box, so a label wider than editWidth or moved left by
            // editX cannot spill past the padding.
            g.clipRect(item.getPaddingLeft(), item.getX(), editWidth, editHeight);

            // The label is shortened to editWidth before drawing, and the color bits are passed as
            // the anchor.
            g.drawString(ScreenHelper.getInstance().ellipsize(label, editWidth, g
                    .getTextRenderer(), item.isSelectable()), editX, y, item.getColor());

            g.resetClip();
            // end position of the drawn label
            int mark = g.getTextRenderer().charsWidth(
                    label.toCharArray(), 0, label.length())
                    + editX;
        }

        // Restores the saved color and text renderer so the next component starts from the same
        // state.
        g.setColor(oldColor);
        g.setFont(font);
    };

    @Override
    public final void applyStyle(com.fenvovel.framework.ui.Graphics g, boolean active,
            Component component)
    {

        // The component must be both a ByteValueItem and a TextViewImpl, otherwise these casts
        // throw ClassCastException.
        ByteValueItem item = (ByteValueItem) component;
        String label = ((TextViewImpl) item).getLabel();
        int x2Position = item.measure(active);
        int startXPoint = component.getHeight2();
        int yPoint = component.getX();

        // The background fill is skipped when the toolkit reports the measured color as
        // transparent.
        if (!parent.isTransparent(x2Position))
        {
            g.setColor(x2Position);
            g
                    .fillRect(0, yPoint, item.getScrollOffset(),
                            item.getZoom());
        }

        g.setColor(component.getPreferredWidth(active));
        // y position of the underline

        int x = 0;
        // A getWidth from 1 to Integer.MAX_VALUE - 2 is taken as a custom margin. Zero and the two
        // top values fall back to the font descent plus 3.
        if (component.getWidth() > 0 && component.getWidth() < Integer.MAX_VALUE - 1)
            // custom margin
            x = component.getWidth() - 3;
        else
            x = g.getTextRenderer().getDescent() + 3;

        // A byte value of 1 draws a dashed line. s advances by 2 and is doubled, so segment starts
        // are 4 pixels apart, and this continues while twice s is below getScrollOffset minus 2.
        if (item.getByteValue() == 1)
        {
            int halfTextLength = 2;
            int maxPoints = item.getScrollOffset() - halfTextLength;

            for (int s = 0, e = 1; (s << 1) < maxPoints; s += halfTextLength, e += halfTextLength)
            {
                g.drawLine(startXPoint + (s << 1), x, startXPoint + (e << 1), x);
            }
        }
        else
        {
            // Otherwise the underline spans the label width measured with getBorder. It follows
            // the label's bit rules, and the centred and bit-8 cases are shifted left by 3.
            int labelElipsisWidth = label == null ? 0 : item.getBorder().stringWidth(label);
            if ((item.getColor() & 1) != 0)
            {
                startXPoint = component.getPaddingLeft()
                        + ((item.getScrollOffset() - labelElipsisWidth) / 2);
                g.drawLine(startXPoint - 3, x, startXPoint + labelElipsisWidth - 3, x);
            }
            else if ((component.getColor() & 8) != 0)
            {
                startXPoint = component.getScrollOffset() - component.getHeight2();
                g.drawLine(startXPoint - 3, x, startXPoint + labelElipsisWidth - 3, x);
            }
            else
            {
                startXPoint = component.getPaddingLeft();
                g.drawLine(startXPoint, x, startXPoint + labelElipsisWidth, x);
            }
        }
    }

    @Override
    public final void onHide(Component target)
    {
        TextViewImpl item = (TextViewImpl) target;
        int maxSubWitdth = item.getSelectedIndex();

        // Applies only when getHeight is 0, which sets the height to getPaddingLeft + getHeight2 +
        // getSelectedIndex.
        if ((item.getHeight() == 0)
                && ((item.getHeight() != Integer.MAX_VALUE)
                && (item.getHeight() != Integer.MAX_VALUE - 1)))
        {
            item.setHeight(item.getPaddingLeft() + item.getHeight2() + maxSubWitdth);
        }

        // Only a getWidth of 0 is replaced, with getX + getY + the descent of getBorder.
        if ((item.getWidth() == 0)
                && ((item.getWidth() != Integer.MAX_VALUE)
                && (item.getWidth() != Integer.MAX_VALUE - 1)))
        {
            // the padding
            item.setX(
                    item.getX() + item.getY() + item.getBorder().getDescent());
        }
    }

    @Override
    public final boolean onEvent(InputEvent i, Component component)
    {
        {
            // For types 8 and 2 with count -2, the event is rewritten to type 1 carrying the first
            // command's getWidth. With no commands it is left as is.
            if (i.getType() == 8 || i.getType() == 2)
            {
                if (i.getCount() == -2)
                {
                    UiComponent[] cModel1 = component.getItems(1);
                    if (cModel1 != null && cModel1.length > 0)
                    {
                        i.setType(1);
                        i.setCode(cModel1[0].getWidth());
                    }
                }
            }
            // Returns false even when the event was rewritten above.
            return false;
        }
    }
}
