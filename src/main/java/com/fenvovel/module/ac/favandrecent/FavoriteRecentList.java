package com.fenvovel.module.ac.favandrecent;

import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.address.AddressKey;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.TreeNode;
import com.fenvovel.module.flow.UiFlow;
import com.fenvovel.ui.uilite.ItemContainer;
import com.fenvovel.ui.uilite.ListFrame;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.UiWidgetFactory;

import java.util.Vector;

/**
 * Screen handler of the favorites and recents flow. State 7002 (favorites) and 7003 (one group of
 * favorites) show the favorites page, 7004 the recent places; the message states show the text
 * the flow state left. The platform screen builds the pages through the hooks below.
 */
public abstract class FavoriteRecentList extends UiFlow implements FavAndRecentKeys {

    /** The toolkit as the widget factory the pages are built with. */
    protected UiFactory uiBuilder;

    /** Title of the search item of each row; set while the page is built. */
    protected String headerTitle;

    /** Row to focus when the list is built again. */
    protected int focusIndex;

    /** Group headers already added while the current page is built. */
    protected Vector groupNames;

    /** Command id of the first list row; row i has itemIdBase + i. */
    protected int itemIdBase = 8000;

    /** Images on both sides of a group header. */
    protected Display2 leftDivider;

    protected Display2 rightDivider;

    public FavoriteRecentList(AudioHost audioHost, Toolkit toolkit) {
        super(audioHost, toolkit);
        uiBuilder = (UiFactory) toolkit;
    }

    protected abstract TreeNode buildCountHeader(int id, String title);

    /** Builds the page of recent places. */
    protected abstract Model stop();

    protected abstract ListFrame buildAddressRow(int id, Address address, boolean isReceived, boolean isFavorite, boolean isPoi);

    protected abstract String formatAddress(Address address);

    protected abstract String formatGroupHeader(AddressKey key);

    protected abstract String formatText(String text);

    protected abstract void populateList(ItemContainer list, Vector entries, boolean isReceived, int startIndex, boolean isFavorite);

    protected abstract UiComponent[] buildFooterButtons(UiFactory ui);

    /** Builds the favorites page. */
    protected abstract Model buildFavoritesPage();

    /**
     * The larger side of the screen, so a row laid out with it fits in both orientations.
     */
    protected final int getMaxDimension() {
        return Math.max(ScreenHolder.getScreen().getWidth(), ScreenHolder.getScreen().getHeight());
    }

    /**
     * A label placed at x, y in a row with the given anchor and size. The ascent and colour are
     * those of the text style the caller uses. The row (ItemListView.paintNode) draws it in the box
     * that setY (x), setAlignment (y), setHeight (width) and setX (height) give, aligned by its
     * index and in its normal colour (setColors' second).
     */
    protected final TextComponent createLabel(String text, int x, int y, int anchor, int ascent, int width, int height, int color) {
        TextComponent label = uiBuilder.createTextComponent(text, anchor);
        label.setY(x);
        label.setAlignment(y);
        label.setHeight(width);
        label.setX(height);
        label.setIndex(anchor);
        label.setColors(-1, color);
        return label;
    }

    /**
     * A label in the given renderer that runs from x to the end of the row.
     */
    protected final TextComponent createLabelWithStyle(String text, int x, int y, TextRenderer renderer, int color) {
        TextComponent label = createLabel(text, x, y, 16, renderer.getAscent(), getMaxDimension() - x, renderer.getDescent(), color);
        label.setFont(renderer);
        return label;
    }

    @Override
    protected Model createView(int state) {
        switch (state) {
        case 7002:
        case 7003:
            return buildFavoritesPage();
        case 7004:
            return stop();
        default:
            return null;
        }
    }

    /**
     * A cached page is built again once the flow asked for a refresh; otherwise it is kept.
     */
    @Override
    protected Model refreshView(int state, Model current) {
        if (context.removeBoolean(refreshFlag)) {
            return createView(state);
        }
        return null;
    }

    @Override
    protected Focusable findCachedView(int state) {
        switch (state) {
        case -2147476611:
        case -2147476604:
            return UiWidgetFactory.createTitledMenu(context.getString(messageText), this).getMenuModel();
        case -2147476614:
            return UiWidgetFactory.createTitledMenu(context.getString(KEY_MESSAGE), this).getMenuModel();
        case -2147476638:
        case -2147476639: {
            // the delete of a favorite (7002) or a recent place (7004) asks first: 6106 deletes it
            Address address = (Address) context.get(currentAddress);
            return UiWidgetFactory.createMenuWithOptions(address == null ? "" : address.getName(), new int[] {6106},
                    new String[] {getString(24051)}, 3, this).getMenuModel();
        }
        default:
            return null;
        }
    }

    /**
     * A row's command picked from its menu (ItemListView.onMenuItemClick names the row) makes the row
     * the selection first, as a select does; the command then goes on to the flow.
     */
    @Override
    public boolean acceptEvent(InputEvent event) {
        if (event.getType() == 1 && event.getExtra() != null && context.get(event.getExtra()) instanceof Address) {
            context.put(selectedItem, event.getExtra());
        }
        return false;
    }

    /**
     * Selecting a row keeps it as the selection (the flow state binds each row to its address) and
     * remembers its position for the next build; the row's own command then goes to the flow. The
     * select comes with the list (SearchableList), whose focused node is the tapped row.
     */
    @Override
    public int checkEvent(int state, InputEvent event) {
        if (event.getType() == 2 && event.getCount() == -2 && event.getExtra() instanceof Tree) {
            Tree list = (Tree) event.getExtra();
            Component row = (Component) list.getNode(list.getNodeCount());
            if (context.get(row) instanceof Address) {
                context.put(selectedItem, row);
                focusIndex = row.getId() - itemIdBase;
                return row.getItems(1)[0].getWidth();
            }
        }
        return super.checkEvent(state, event);
    }
}
