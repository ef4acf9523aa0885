/*
 * Draws a list panel from images. A background image is repeated down the screen, then a header, a
 * run of item tiles and a footer are stacked and centred on screen, with the total height taken
 * from the measured children. The constructor loads the images once and derives headerHeight,
 * itemHeight and footerHeight from them. applyStyle and onHide each recompute itemCount from their
 * own height. onHide sets the font and layout sizes, lays out the children, sets the margin and
 * explicit width, and turns the alignment bits of getColor into offsets. SimpleListLnf reuses
 * drawBackground.
 */
package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;
import com.fenvovel.module.AppSettings;
import com.fenvovel.ui.uilite.HorizontalScrollPanel;
import com.fenvovel.ui.uilite.android.FontSizeProvider;

public class TiledListLnf extends BaseLookAndFeel implements
        LookAndFeel
{

    // the top border height
    private int headerHeight = 0;

    // the item height
    private int itemHeight = 0;

    // the bot border height
    private int footerHeight = 0;

    /**
     * applyStyle and onHide both overwrite this count. Each uses its own value right after
     * computing it.
     */
    private int itemCount = 0;

    private Toolkit parent;

    private Display2 headerImage;

    private Display2 itemImage;

    private Display2 footerImage;

    private Display2 backgroundImage;

    public TiledListLnf(Toolkit uiLiteFactory)
    {
        super();
        this.parent = uiLiteFactory;
        // A missing image leaves its height at 0. When getScreenSizeClass is 10, the header and
        // item heights are reduced by 2, but the footer height is not.
        headerImage = parent.createDisplay(
                13, 0, parent.getResources());
        if (headerImage != null)
        {
            if (FontSizeProvider.getInstance().getScreenSizeClass() == 10)
                headerHeight = headerImage.getHeight() - 2;
            else
                headerHeight = headerImage.getHeight();
        }

        itemImage = parent.createDisplay(
                14, 0, parent.getResources());
        if (itemImage != null)
        {
            if (FontSizeProvider.getInstance().getScreenSizeClass() == 10)
                itemHeight = itemImage.getHeight() - 2;
            else
                itemHeight = itemImage.getHeight();
        }

        footerImage = parent.createDisplay(
                15, 0, parent.getResources());
        if (footerImage != null)
            footerHeight = footerImage.getHeight();

        backgroundImage = uiLiteFactory.createDisplay(11424,
                0, uiLiteFactory.getResources());
    }

    /**
     * Adds getX, getY and getZoom of every child. For a child container with a
     * HorizontalScrollPanel layout, only its first child counts. Other child containers are
     * measured recursively. Children of 10 + 10 + 30 and 5 + 5 + 20 give 80.
     */
    private int measureChildren(Container model)
    {
        int sum = 0;
        for (int index = 0; index < model.countChildren(); index++)
        {
            if (model.getChild(index) instanceof Container)
            {
                if (((Container) model.getChild(index))
                        .getLayoutManager() instanceof HorizontalScrollPanel)
                {
                    Container cont = ((Container) model.getChild(index));
                    sum = sum
                            + cont.getChild(0).getX()
                            + cont.getChild(0).getY()
                            + cont.getChild(0).getZoom();

                }
                else
                    sum = sum
                            + measureChildren(((Container) model.getChild(index)));
            }
            else if (model.getChild(index) instanceof Component)
                sum = sum + model.getChild(index).getX()
                        + model.getChild(index).getY()
                        + model.getChild(index).getZoom();
            else
                sum = sum;
        }

        int screenSize = ScreenHelper.getInstance()
                .getScreenHeight()
                - ScreenHelper.getInstance().layoutMode;
        // The sum is capped at the screen height minus layoutMode, and the cap applies at every
        // recursion level. Screen 800 and layoutMode 100 cap it at 700.
        return sum > screenSize ? screenSize : sum;
    }

    // tiles the background image down the screen
    protected final void drawBackground(Graphics g)
    {
        // Tiles start at bounds.top and continue while the next start is above the screen height,
        // so the last tile can extend past the bottom.
        int height = ScreenHelper.getInstance().bounds.top;
        if (backgroundImage != null)
        {
            while (height < ScreenHelper.getInstance()
                    .getScreenHeight())
            {
                g.drawImage(backgroundImage, 0, height, 20);
                height = height + backgroundImage.getHeight();
            }
        }
    }

    @Override
    public void applyStyle(Graphics g, boolean active,
            Component component)
    {
        drawBackground(g);

        // The list's own getX and getY are added to the measured children.
        int height = measureChildren((Container) component)
                + component.getX() + component.getY();

        // A zero itemHeight gives no items, and no header image gives x 0. Height 200, header 20,
        // footer 20 and item 48 give 3 items with 16 pixels left over.
        itemCount = itemHeight != 0
                ? (height - headerHeight - footerHeight) / itemHeight : 0;
        // The stack is centred horizontally on the header width: screen 480 and header 400 give x
        // 40.
        int x = headerImage != null ? (ScreenHelper.getInstance().getScreenWidth() - headerImage
                .getWidth()) >> 1 : 0;
        // The stack is centred in the screen height minus layoutMode and then shifted down by
        // bounds.top. Screen 800, layoutMode 100 and height 200 give 250 before the shift.
        int y = (ScreenHelper.getInstance().getScreenHeight()
                - ScreenHelper.getInstance().layoutMode - height) >> 1;
        y = y + ScreenHelper.getInstance().bounds.top;

        // this label shifts the list down by half the layout offset
        if (AppSettings.getInstance().label
                .equalsIgnoreCase("chacha"))
            y = y + (ScreenHelper.getInstance().layoutMode / 2);

        if (headerImage != null)
        {
            g.drawImage(headerImage, x, y, 20);
            y = y + headerHeight;
        }
        if (itemImage != null)
        {
            for (int i = 0; i < itemCount; i++)
            {
                g.drawImage(itemImage, x, y, 20);
                y = y + itemHeight;
            }
            // Leftover height is covered by one more item tile, drawn so that its bottom lies
            // remainHeight below the last full tile. With 16 pixels left and item 48, it starts 32
            // pixels above y and overlaps the previous tile.
            int remainHeight = height - headerHeight - footerHeight
                    - (itemHeight * itemCount);
            if (remainHeight != 0)
            {
                g.drawImage(itemImage, x, y - itemHeight + remainHeight,
                        20);
                y = y + remainHeight;
            }
        }
        if (footerImage != null)
        {
            // The footer goes right after the items and the leftover.
            g.drawImage(footerImage, x, y, 20);
        }

    }

    // change border position and lookandfeel of the list
    @Override
    public final void onHide(Component target)
    {
        Container item = (Container) target;

        // The list's font (font 2) is set before any layout takes place.
        item.setFont(parent.createRenderer(2));

        // A getHeight of MAX_VALUE - 1 becomes MAX_VALUE, so the explicit-width check below treats
        // both values alike.
        if (item.getHeight() == Integer.MAX_VALUE - 1)
        {
            item.setHeight(Integer.MAX_VALUE);
        }
        if (item.getWidth() == Integer.MAX_VALUE - 1)
        {
            item.setX(Integer.MAX_VALUE);
        }
        item.setBounds(4, 4, 4, 4);
        if (item.getModel() != null)
        {

            // Children are laid out before measureChildren reads their positions and sizes.
            item.getLayoutManager().layoutChildren(item);
            // The minimum height is one header, one item and one footer, but never below 90. For
            // example, 20 + 48 + 20 = 88 is raised to 90.
            int height = headerHeight + itemHeight + footerHeight;
            if (height < 90)
            {
                height = 90;
            }

            // set item margin
            if (item.getWidth() == Integer.MAX_VALUE)
            {
                // no height given: fit the children, but at least the minimum height
                if (item.getZoom() <= 0)
                {
                    // With no height given, the margin fits the children but is at least the
                    // minimum. Children of 60 plus getX 4 and getY 4 make 68, so 90 is used.
                    int childHeight = measureChildren(item) + item.getX()
                            + item.getY();
                    item.setMargin((childHeight >= height ? childHeight : height));
                }
                else if (item.getZoom() < height)
                {
                    // A positive getZoom at or above the minimum leaves the margin unchanged.
                    item.setMargin(height);
                }
            }
            else
            {
                // use the given margin
                item.setMargin(item.getWidth());
            }

            // A getHeight of MAX_VALUE takes the header width, or -2 without a header. Any other
            // value is used as the padding itself.
            if (item.getHeight() == Integer.MAX_VALUE)
            {
                if (headerImage != null)
                    item.setExplicitWidth(headerImage.getWidth());
                else
                    item.setExplicitWidth(-2);
            }
            else
            {
                item.setExplicitWidth(item.getHeight());
            }
            int screenX = item.getScrollOffset();
            int screenY = item.getZoom();

            // As in applyStyle, a zero itemHeight gives no items.
            itemCount = itemHeight != 0
                    ? (screenY - headerHeight - footerHeight) / itemHeight : 0;

            // Horizontal bits are checked in the order 4, 8, 1, and vertical bits in the order
            // 0x10, 0x20, 2, so the first set bit wins. With screenX 300 and bit 1, setY gets
            // -150. If none of a group's bits is set, setY or setAlignment is not called.
            int alignment = item.getColor();
            // horizontal placement
            if ((alignment & 4) != 0)
            {
                item.setY(0);
            }
            else if ((alignment & 8) != 0)
            {
                item.setY(0 - screenX);
            }
            else if ((alignment & 1) != 0)
            {
                item.setY((0 - screenX) / 2 + 0);
            }

            // vertical placement
            if ((alignment & 0x10) != 0)
            {
                item.setAlignment(0);
            }
            else if ((alignment & 0x20) != 0)
            {
                item.setAlignment(0 - screenY);
            }
            else if ((alignment & 2) != 0)
            {
                item.setAlignment((0 - screenY) / 2 + 0);
            }
        }
    }

    @Override
    public final void onUpdate(Component component)
    {
        // Without a header image, the explicit width is left as it is.
        Component list = component;
        // Adjust border
        if (headerImage != null)
            list.setExplicitWidth(headerImage.getWidth());
    }
}
