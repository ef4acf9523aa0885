/*
 * Builds the Android screens that list stored addresses: one page for the whole address store
 * (stop) and one page for a single named group (buildFavoritesPage). Both page builders create a
 * list container and hand it to populateList, which turns each AddressKey into a group header and
 * each Address into a row, using buildCountHeader, buildAddressRow, formatAddress and
 * buildActionItems along the way. populateList records in the inherited context which key or
 * address each header or row stands for, and it sets hasAddressItems, which buildFavoritesPage
 * clears first and reads afterwards to decide on the empty message. After the list, each page
 * appends a button row from buildButtonRow, filled by addActionButtons or by inline open and close
 * buttons. buildFavoritesPage assigns uiBuilder from uiContainer before calling the helpers that
 * read uiBuilder.
 */
package com.fenvovel.module.ac.favandrecent.android;

import com.fenvovel.address.AddressFactory;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.address.AddressKey;
import com.fenvovel.framework.address.AddressStore;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.poi.Poi;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.TreeNode;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.addressbook.StopEntry;
import com.fenvovel.module.ac.favandrecent.FavoriteRecentList;
import com.fenvovel.module.i18n.RegionalFeatures;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.ExtendedItem;
import com.fenvovel.ui.uilite.ItemContainer;
import com.fenvovel.ui.uilite.ListFrame;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.ThemeColors;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.ValueEditor;
import com.fenvovel.ui.uilite.android.FontSizeProvider;
import com.fenvovel.ui.uilite.android.TextMenuItem;
import com.fenvovel.ui.uilite.android.lnf.ImageLnf;

import java.util.Vector;

/**
 * Final subclass that supplies the list, row and page hooks of FavoriteRecentList; its only state
 * of its own is hasAddressItems.
 */
public final class FavAndRecentScreen extends FavoriteRecentList {
    /**
     * Set true by populateList as soon as any Address entry is met, before the status and
     * emptiness filters run, so it means an address was present, not that a row was added.
     */
    private boolean hasAddressItems = false;

    public FavAndRecentScreen(AudioHost audioHost, Toolkit toolkit) {
        super(audioHost, toolkit);
    }

    /**
     * Fills the given container with a horizontal row of buttons below the list; autoFlag picks
     * the second button, and the shown statuses of the stored addresses decide whether there is a
     * second button at all.
     */
    private void addActionButtons(boolean autoFlag, Container container) {
        boolean allMatch;
        UiFactory ui = (UiFactory) uiContainer;
        ui.createRenderer(7);
        // the buttons lie in a row (layout 1), apart by a spacer of its own width
        container.setLayout(ui.createBoxLayout(1));
        String title;
        // The first button's label has three possible sources: string 1099 when settings are
        // ready, otherwise string 1101 for either of two named region values (compared ignoring
        // case) and string 1100 for any other region.
        if (AppSettings.getInstance().ready) {
            title = getString(1099);
        } else if (!"SprintPCS".equalsIgnoreCase(AppSettings.getInstance().region) && !"Boost".equalsIgnoreCase(AppSettings.getInstance().region)) {
            title = getString(1100);
        } else {
            title = getString(1101);
        }
        AddressStore addressStore = audioSession.getAddressStore();
        Vector addresses = addressStore.getItems();
        TextRenderer renderer;
        // A screen size class of exactly 10 gets a renderer sized through createRendererSized;
        // every other class gets the renderer from ElementFactory.
        if (FontSizeProvider.getInstance().getScreenSizeClass() == 10) {
            renderer = ui.createRendererSized(152, 10);
        } else {
            renderer = ElementFactory.create(ui, 144);
        }
        // true when every stored address has status 2
        if (addresses.size() == 0) {
            allMatch = true;
        } else {
            allMatch = true;
            for (int i = 0; i < addresses.size(); ++i) {
                Address address = (Address) addresses.elementAt(i);
                if (2 != address.getStatus()) {
                    allMatch = false;
                    break;
                }
            }
        }
        // When every address is hidden and autoFlag is set, only the icon and the first button are
        // added, and that button's value is not reset. Otherwise the first button is followed by a
        // spacer and a second button chosen by autoFlag.
        if (allMatch && autoFlag) {
            container.addChild(ui.createIcon(6));
            BoundedItem button = createButton(6101, title, 11361, 11360);
            button.setImages(11355, 11354);
            button.setFont(renderer);
            container.addChild(button);
        } else {
            BoundedItem button1 = createButton(6101, title, 11361, 11360);
            button1.setImages(11355, 11354);
            button1.setValue(0);
            button1.setFont(renderer);
            container.addChild(button1);
            if (!autoFlag) {
                Component spacer = ui.createSpacer(0);
                spacer.setPreferredWidth(Integer.MAX_VALUE - 1);
                container.addChild(spacer);
                BoundedItem button2 = createButton(6107, getString(9031), 11363, 11362);
                button2.setFont(renderer);
                container.addChild(button2);
                button2.setValue(0);
            } else {
                Component spacer = ui.createSpacer(0);
                spacer.setPreferredWidth(Integer.MAX_VALUE - 1);
                container.addChild(spacer);
                // This button passes -1 for both image ids to createButton, and setPosition(0)
                // then overrides the position 3 that createButton sets.
                BoundedItem button3 = createButton(6128, getString(24038), -1, -1);
                button3.setPosition(0);
                button3.setFont(renderer);
                container.addChild(button3);
                button3.setValue(0);
            }
        }
    }

    /**
     * Returns the commands offered for one row, in display order. Sharing switched off drops the
     * copy command (6111); withExtra adds copyTo, delete or more. Example with sharing off,
     * withExtra true, name "X", settings not ready, canNavigate true and isPoiOnly false: search,
     * copyTo, map, favorite, route, more.
     */
    private UiComponent[] buildActionItems(UiFactory ui, boolean isFavorite, String name, boolean withExtra, boolean canNavigate, boolean isPoiOnly) {
        UiComponent[] items;
        UiComponent search, map, route, favorite;
        // the share item is left out when sharing addresses is switched off
        String shareAddress = ServerProxyRegistry.getInstance().getRoute().lookup("SHARE_ADDRESS");
        // A null lookup or any value other than exactly "0" takes the else branch, which includes
        // the copy command.
        if (shareAddress != null && "0".equals(shareAddress)) {
            // headerTitle labels the search command, so populateList must have set it before this
            // method runs; it does so at its start.
            search = ui.createCommand(6109, headerTitle, 4, 0);
            map = ui.createCommand(6110, getString(53), 4, 0);
            // Favorite rows get command 6103 with string 27; all other rows get command 6114 with
            // string 57, taking the same place in every list below.
            if (isFavorite) {
                favorite = ui.createCommand(6103, getString(27), 4, 0);
            } else {
                favorite = ui.createCommand(6114, getString(57), 4, 0);
            }
            route = ui.createCommand(6105, getString(1037), 4, 0);
            if (!withExtra) {
                items = new UiComponent[]{
                        search, map, route, favorite};
            } else {
                UiComponent copyTo = null, more = null, delete = null;
                // copyTo exists only for a non-empty name, and the name itself becomes its label.
                if (name != null && !name.equals("")) {
                    copyTo = ui.createCommand(6125, name, 4, 0);
                }
                // more and delete are both created every time, but at most one of them ends up in
                // the returned array.
                more = ui.createCommand(6112, getString(56), 4, 0);
                delete = ui.createCommand(6113, getString(55), 4, 0);
                // When settings are ready, delete is offered and more never is; otherwise more
                // appears only for a navigable entry that is not POI-only.
                if (AppSettings.getInstance().ready) {
                    if (copyTo != null) {
                        items = new UiComponent[]{
                                search, copyTo, map, favorite, route, delete,};
                    } else {
                        items = new UiComponent[]{search, map, favorite, route, delete,};
                    }
                } else if (copyTo != null) {
                    if (canNavigate && !isPoiOnly) {
                        items = new UiComponent[]{
                                search, copyTo, map, favorite, route, more};
                    } else {
                        items = new UiComponent[]{
                                search, copyTo, map, favorite, route};
                    }
                } else if (canNavigate && !isPoiOnly) {
                    items = new UiComponent[]{
                            search, map, favorite, route, more};
                } else {
                    items = new UiComponent[]{
                            search, map, favorite, route};
                }
            }
        } else {
            // Same choices as the branch above, with the copy command added: after favorite when
            // withExtra is false, otherwise last or just before delete.
            search = ui.createCommand(6109, headerTitle, 4, 0);
            map = ui.createCommand(6110, getString(53), 4, 0);
            UiComponent copy = ui.createCommand(6111, getString(54), 4, 0);
            if (isFavorite) {
                favorite = ui.createCommand(6103, getString(27), 4, 0);
            } else {
                favorite = ui.createCommand(6114, getString(57), 4, 0);
            }
            route = ui.createCommand(6105, getString(1037), 4, 0);
            if (!withExtra) {
                items = new UiComponent[]{
                        search, map, route, copy, favorite};
            } else {
                UiComponent copyTo = null, more = null, delete = null;
                if (name != null && !name.equals("")) {
                    copyTo = ui.createCommand(6125, name, 4, 0);
                }
                more = ui.createCommand(6112, getString(56), 4, 0);
                delete = ui.createCommand(6113, getString(55), 4, 0);
                if (AppSettings.getInstance().ready) {
                    if (copyTo != null) {
                        items = new UiComponent[]{
                                search, copyTo, map, favorite, route, copy, delete,};
                    } else {
                        items = new UiComponent[]{search, map, favorite, route, copy, delete,};
                    }
                } else if (copyTo != null) {
                    if (canNavigate && !isPoiOnly) {
                        items = new UiComponent[]{
                                search, copyTo, map, favorite, route, more, copy,};
                    } else {
                        items = new UiComponent[]{
                                search, copyTo, map, favorite, route, copy};
                    }
                } else if (canNavigate && !isPoiOnly) {
                    items = new UiComponent[]{
                            search, map, favorite, route, more, copy,};
                } else {
                    items = new UiComponent[]{
                            search, map, favorite, route, copy};
                }
            }
        }
        return items;
    }

    /**
     * Creates a titled button with margin 20, focus and divider highlight colours and position 3.
     * Both image ids go through uiBuilder.createDisplay, and the width and height are then copied
     * from a display created with the button's preferred height as its first argument, not from
     * the preferred size itself.
     */
    private BoundedItem createButton(int id, String label, int primaryImage, int secondaryImage) {
        ResourceStore resouceStore = uiBuilder.getResources();
        BoundedItem button = ((UiFactory) uiContainer).createTitledWidget(id, label);
        button.setFont(uiBuilder.createRenderer(1));
        button.setMargin(20);
        button.setImages(11357, 11356);
        button.setHighlightColors(ThemeColors.focusColor, ThemeColors.dividerColor);
        button.setEnabled(true);
        button.setImages(uiBuilder.createDisplay(primaryImage, 0, resouceStore), uiBuilder.createDisplay(secondaryImage, 0, resouceStore));
        button.setPosition(3);
        Display2 display2 = uiBuilder.createDisplay(button.getPreferredHeight(false), 0, uiBuilder.getResources());
        button.setHeight(display2.getHeight());
        button.setWidth(display2.getWidth());
        return button;
    }

    /**
     * Creates the container that holds a page's button row, using image 650 for both of its
     * images. The last two bounds split the height difference between image 650 and image 11354:
     * heights 60 and 41 give 19, so half is 9 and the call is setBounds(10, 10, 9, 10), with any
     * odd remainder going to the fourth value.
     */
    private Container buildButtonRow() {
        Container container = uiBuilder.createContainer(0);
        container.setLnf(new ImageLnf(uiContainer));
        Display2 image = uiBuilder.createDisplay(650, 0, uiBuilder.getResources());
        container.setImages(image, image);
        Display2 display = uiBuilder.createDisplay(11354, 0, uiBuilder.getResources());
        int width = image.getHeight() - display.getHeight();
        int half = width / 2;
        container.setBounds(10, 10, half, width - half);
        return container;
    }

    @Override
    protected final TreeNode buildCountHeader(int id, String title) {
        ListFrame frame = uiBuilder.createEmptyWidget(id);
        Display2 rowImage = uiBuilder.createDisplay(1, 0, uiBuilder.getResources());
        int height = rowImage.getHeight();
        Display2 leftDivider = uiBuilder.createDisplay(335, 0, uiBuilder.getResources());
        TextRenderer renderer = uiBuilder.createRenderer(5);
        int width = leftDivider.getWidth();
        // The label's x is the width of divider 335, so the text starts right after the divider
        // image placed at x 0.
        TextComponent label = createLabelWithStyle(title, width, (height - renderer.getHeight()) / 2, renderer, -16777216);
        label.setHeight(Integer.MAX_VALUE);
        frame.addChild(label);
        if (leftDivider != null) {
            ImageHolder imageHolder = uiBuilder.createImageHolder(0, leftDivider);
            imageHolder.setX(0);
            imageHolder.setY((height - leftDivider.getHeight()) / 2);
            frame.addChild(imageHolder);
        }

        Display2 rightDivider = uiBuilder.createDisplay(2, 0, uiBuilder.getResources());
        ((Component) frame).setImages(rowImage, rightDivider);
        // badge with the number of pending received addresses
        int count = ServerProxyRegistry.getInstance().getFavorites().unreadCount + ServerProxyRegistry.getInstance().getFavorites().pendingCount;
        if (count > 0) {
            Display2 arrows = uiBuilder.createDisplay(11331, 0, uiBuilder.getResources());
            if (arrows != null) {
                ImageHolder badge = uiBuilder.createImageHolder(0, arrows);
                // Badge and count both use negative x values derived from the arrows image width.
                // With a width of 30 the badge lies at -40, and a count text 12 wide is placed at
                // -15 - 10 - 6 = -31.
                badge.setX(-arrows.getWidth() - 10);
                badge.setY((height - arrows.getHeight()) / 2);
                badge.setWidth(40);
                badge.setHeight(height);
                frame.addChild(badge);
            }
            TextRenderer renderer1 = ElementFactory.create(uiContainer, 136);
            frame.addChild(createLabel(String.valueOf(count), -arrows.getWidth() / 2 - 10 - renderer1.stringWidth(String.valueOf(count)) / 2, (height - renderer1.getHeight()) / 2, 16, renderer1.getAscent(),
                    getMaxDimension() - width, renderer1.getHeight(), -1));
        }
        return frame;
    }

    @Override
    protected final Model stop() {
        ScrollableText scrollableText = uiBuilder.createCheckWidget(0, true);
        ResourceStore resourceStore = audioSession.getResourceCacheBase();
        // The title string is padded with one space on each side.
        String title = ' ' + resourceStore.getString(9033) + ' ';
        NamedItem itemAllMyStuff = uiBuilder.createLinkWidget(0, resourceStore.getString(2009));
        scrollableText.getHeader().addChild(itemAllMyStuff);
        ItemContainer listContainer = uiBuilder.createNamedWidget(504, null, title, "", -1);
        listContainer.setStyle(uiBuilder.createRenderer(8));
        listContainer.setSelectedIndex(0);
        listContainer.setLnf(((LnfFactory) uiBuilder.getLnfFactory()).createItemLnf(uiContainer));
        listContainer.setFontStyle(3);
        listContainer.setSelectionListener(this);
        AddressStore addressStore = audioSession.getAddressStore();
        Vector addresses = addressStore.getItems();
        // Passing isReceived false and isFavorite false gives plain rows: no received layout, no
        // favorite icons, and stop kinds left as they are.
        populateList(listContainer, addresses, false, 0, false);
        int selectedIndex = focusIndex;
        // shownCount starts from every entry, keys included, and drops each address with status 2,
        // which populateList skips. Five entries with two of status 2 give 3; a remembered
        // focusIndex of 3 is then at or past that count, so the selection steps back to 2, by one
        // step only.
        int shownCount = addresses.size();
        for (int i = 0; i < addresses.size(); ++i) {
            Object object = addresses.elementAt(i);
            if (object instanceof Address && ((Address) object).getStatus() == 2) {
                --shownCount;
            }
        }
        if (focusIndex > 0 && shownCount <= focusIndex) {
            --selectedIndex;
        }
        listContainer.setSelectedIndex(selectedIndex);
        // Cleared so that the next build starts at the top unless focusIndex is set again
        // beforehand.
        focusIndex = 0;
        // An empty list gets a fixed share of the screen height, a fifth when orientation is 1 and
        // a seventh otherwise: 800 pixels give 160 or 114. A non-empty list asks for
        // Integer.MAX_VALUE.
        if (listContainer.getItemCount() == 0) {
            if (ScreenHelper.getInstance().getOrientation() == 1) {
                listContainer.setHeight(ScreenHolder.getScreen().getHeight() / 5);
            } else {
                listContainer.setHeight(ScreenHolder.getScreen().getHeight() / 7);
            }
        } else {
            listContainer.setHeight(Integer.MAX_VALUE);
        }
        scrollableText.getBody().addChild(listContainer);
        if (listContainer.getItemCount() == 0) {
            // The empty-store message (string 2011) is disabled and placed together with a
            // stretching spacer in its own container below the list.
            ValueEditor valueEditor = uiBuilder.createStringWidget(0, resourceStore.getString(2011));
            valueEditor.setEnabled(false);
            valueEditor.setFont(uiBuilder.createRenderer(5));
            valueEditor.setByteValue((byte) 1);
            valueEditor.setBounds(8, 8, 0, 0);
            valueEditor.setHeight(2147483646);
            Component spacer = uiBuilder.createSpacer(0);
            spacer.setHeight(Integer.MAX_VALUE);
            Container container = uiBuilder.createContainer(0);
            container.setBounds(10, 10, 0, 10);
            container.setHeight(Integer.MAX_VALUE);
            container.addChild(valueEditor);
            container.addChild(spacer);
            scrollableText.getBody().addChild((Component) container);
        }
        Container buttonRow = buildButtonRow();
        scrollableText.getBody().addChild((Component) buttonRow);
        Container actionRow = uiBuilder.createContainer(0);
        actionRow.addChild(uiBuilder.createIcon(1));
        buttonRow.addChild((Component) actionRow);
        // actionRow already holds icon 1, so with autoFlag true addActionButtons appends either
        // icon 6 and one button, or one button, a spacer and button 6128, after it.
        addActionButtons(true, actionRow);
        return scrollableText;
    }

    @Override
    protected final ListFrame buildAddressRow(int id, Address address, boolean isReceived, boolean isFavorite, boolean isPoi) {
        int height = this.uiBuilder.createDisplay(1, 0, this.uiBuilder.getResources()).getHeight();
        ListFrame listFrame = this.uiBuilder.createEmptyWidget(id);
        TextRenderer titleRender = this.uiBuilder.createRenderer(5);
        TextRenderer xxxRender = this.uiBuilder.createRenderer(1);
        int textX = titleRender.getDescent();
        if (isReceived) {
            TextRenderer slotRender = uiBuilder.createRenderer(1);
            int slotHeight = uiBuilder.createDisplay(29, 0, uiBuilder.getResources()).getHeight();
            // The slot height comes from display 29, the image populateList sets on received rows.
            // With slot 100 and renderer heights 20, 16 and 16, gap is 48 / 4 = 12: name at 12,
            // display name at 44, detail at 16 + 44 + 12 = 72.
            int gap = (slotHeight - titleRender.getHeight() - xxxRender.getHeight() - slotRender.getHeight()) / 4;
            String displayName = DisplayNameFormatter.format(address);
            // Only the text before the first comma is compared with the name; a name that is empty
            // or equals that part (ignoring case) is not shown on its own line.
            String firstPart = displayName.indexOf(",") > 0 ? displayName.substring(0, displayName.indexOf(",")) : displayName;
            int ycoord;
            if (!address.getName().equals("") && !address.getName().equalsIgnoreCase(firstPart)) {
                listFrame.addChild(createLabelWithStyle(address.getName(), textX, gap, titleRender, -16777216));
                ycoord = titleRender.getHeight() + gap + gap;
            } else {
                // Without a name line the display name uses the larger style 5 renderer and the
                // leftover height is split three ways: (100 - 20 - 16) / 3 = 21, so the display
                // name sits at 21 and the detail at 62.
                xxxRender = uiBuilder.createRenderer(5);
                gap = (slotHeight - xxxRender.getHeight() - slotRender.getHeight()) / 3;
                ycoord = gap;
            }
            listFrame.addChild(this.createLabelWithStyle(DisplayNameFormatter.format(address), textX, ycoord, xxxRender, -16777216));
            int detailY = xxxRender.getHeight() + ycoord + gap;
            // The detail line joins string 1061, the detail and the extra with spaces, and its x
            // is then reset to the slot renderer height plus gap instead of textX.
            TextComponent label2 = this.createLabelWithStyle(getString(1061) + " " + address.getDetail() + " " + address.getExtra(), textX, detailY, slotRender, -1);
            label2.setColors(-135145, -16753921);
            label2.setX(slotRender.getHeight() + gap);
            listFrame.addChild(label2);
        } else if (isPoi) {
            // Two lines share the leftover height in three equal gaps; with height 60 and renderer
            // heights 20 and 16 the gap is 8, so the name sits at 8 and the address at 36.
            int gap = (height - titleRender.getHeight() - xxxRender.getHeight()) / 3;
            String name = address.getName();
            String desc = this.formatAddress(address);
            listFrame.addChild(this.createLabelWithStyle(name, textX, gap, titleRender, -16777216));
            int ycoord = gap + (titleRender.getHeight() + gap);
            // Only the text after the first newline of formatAddress is shown, since the name is
            // already on the line above; "Cafe\nMain St" shows "Main St", and without a newline
            // indexOf gives -1 and the whole string is kept.
            listFrame.addChild(this.createLabelWithStyle(desc.substring(desc.indexOf("\n") + 1), textX, ycoord, xxxRender, -16777216));
        } else if (!address.getName().equals("") && !address.getName().equalsIgnoreCase(address.getStop().getCity())) {
            String name = DisplayNameFormatter.format(address);
            String[] parts = name.split(",");
            String displayName;
            // String.split drops trailing empty strings, so a name of only commas gives an empty
            // array and the whole formatted name is used instead.
            if (parts.length > 0) {
                displayName = parts[0];
            } else {
                displayName = name;
            }
            // When the first comma part already equals the name, one centred line is enough;
            // otherwise the name sits above the formatted text.
            if (address.getName() != null && displayName != null && displayName.toUpperCase().equalsIgnoreCase(address.getName().toUpperCase())) {
                listFrame.addChild(this.createLabelWithStyle(name, textX, (height - titleRender.getHeight()) / 2, titleRender, -16777216));
            } else {
                int gap = (height - titleRender.getHeight() - xxxRender.getHeight()) / 3;
                listFrame.addChild(this.createLabelWithStyle(address.getName(), textX, gap, titleRender, -16777216));
                listFrame.addChild(this.createLabelWithStyle(name, textX, titleRender.getHeight() + gap + gap, xxxRender, -16777216));
            }
        } else {
            int ycoord = (height - titleRender.getHeight()) / 2;
            listFrame.addChild(this.createLabelWithStyle(DisplayNameFormatter.format(address), textX, ycoord, titleRender, -16777216));
        }

        return listFrame;
    }

    @Override
    protected final String formatAddress(Address address) {
        String title = "";
        if (address.getName() != null && address.getName().length() > 0) {
            title = address.getName();
        }
        Stop stop = address.getStop();
        if (stop == null && address.getPoi() != null && address.getPoi().getStop() != null) {
            stop = address.getPoi().getStop();
        }
        // exist is true only when both name and city were added; the street line then joins the
        // city line with ", " instead of starting a new line.
        boolean exist = false;
        if (stop != null && stop.getCity() != null && stop.getCity().length() > 0
                && !stop.getCity().equals(address.getName())) {
            if (0 == title.length()) {
                title = stop.getCity();
            } else {
                title = title + "\n" + stop.getCity();
                exist = true;
            }
        }
        // The street line needs both a non-empty address and a non-empty code; the phone is
        // optional and follows after a single space.
        if (stop != null && stop.getAddress() != null && stop.getAddress().length() > 0
                && stop.getCode() != null && stop.getCode().length() > 0) {
            String extra = stop.getAddress() + ", " + stop.getCode();
            if (stop.getPhone() != null && stop.getPhone().length() > 0) {
                extra = extra + ' ' + stop.getPhone();
            }
            if (title.length() == 0) {
                title = extra;
            } else {
                title = title + (exist ? ", " : "\n") + extra;
            }
        }
        return title;
    }

    @Override
    protected final String formatGroupHeader(AddressKey key) {
        StringBuffer sb = new StringBuffer(50);
        Vector matches = audioSession.getAddressStore().findEntries(key.getLabel(), false);
        if (null != matches && matches.size() > 0) {
            String label = key.getLabel();
            // The received group's label is replaced by string 1059, or by the English literal
            // when that string is null or empty.
            if (label.equalsIgnoreCase("Received Addresses")) {
                label = getString(1059);
                if (label == null || label.equals("")) {
                    label = "Received Addresses";
                }
            }
            sb.append(label);
            sb.append(" ");
        }
        return sb.toString();
    }

    @Override
    protected final String formatText(String text) {
        return text;
    }

    /**
     * Adds a header item for every group that is listed and a row with its
     * action items for every address.
     */
    @Override
    protected final void populateList(ItemContainer list, Vector entries, boolean isReceived, int startIndex, boolean isFavorite) {
        // A fresh vector on each call, so duplicate group names are filtered only within one call.
        groupNames = new Vector();
        UiFactory ui = (UiFactory) uiContainer;
        ((LnfFactory) ui.getLnfFactory()).createItemLnf(ui);
        ResourceStore resourceBase = audioSession.getResourceCacheBase();
        ResourceStore resources = ui.getResources();
        TextRenderer titleRenderer = ui.createRenderer(5);

        AppSettings.getInstance();
        BaseApplication application = BaseApplication.getInstance();
        // headerTitle must be set before any row is built, because buildActionItems uses it as the
        // search command's label.
        headerTitle = resourceBase.getString(application.isUnMapsUser() ? 23000 : 58);
        if (entries != null && entries.size() > 0) {
            for (int i = 0; i < entries.size(); ++i) {
                // group header
                if (entries.elementAt(i) instanceof AddressKey) {
                    AddressKey addressKey = (AddressKey) entries.elementAt(i);
                    // Keys with flag 7 or 4 never get a header.
                    if (addressKey.getFlag() == 7 || addressKey.getFlag() == 4) {
                        continue;
                    }
                    String groupName = addressKey.getLabel();
                    // Duplicates are detected by the raw label before it is localized, so two keys
                    // with the same label yield one header.
                    if (groupNames.contains(groupName)) {
                        continue;
                    }
                    groupNames.addElement(groupName);
                    if ("Received Addresses".equalsIgnoreCase(groupName)) {
                        groupName = resourceBase.getString(1059);
                    }
                    // The resource lookup above can return null, so the name falls back to ""
                    // before the string comparisons below.
                    if (groupName == null) {
                        groupName = "";
                    }

                    String title = formatGroupHeader(addressKey);
                    if (title == null || title.length() == 0) {
                        title = groupName;
                    }
                    TreeNode header;
                    // The received group gets the header with the count badge; every other group
                    // gets a list item with divider 335 on both sides, zero bounds, the title font
                    // and position (1, 2).
                    if (addressKey.getLabel().equalsIgnoreCase("Received Addresses")) {
                        header = buildCountHeader(itemIdBase + i, title);
                    } else {
                        header = ui.createListItem(itemIdBase + i, title, null, null);
                        leftDivider = ui.createDisplay(335, 0, resources);
                        rightDivider = ui.createDisplay(335, 0, resources);
                        header.setNodeImages(leftDivider, rightDivider);
                        ((TextMenuItem) header).setBounds(0, 0, 0, 0);
                        ((ExtendedItem) header).setFont(titleRenderer);
                        ((Component) header).setPosition(1, 2);
                    }
                    // Compared against the localized received name: other groups get the two
                    // footer commands in slots 0 and 4, the received group only one empty command
                    // with id 0 in slot 0. Should string 1059 be null, equalsIgnoreCase returns
                    // false and the footer commands are used.
                    if (!groupName.equalsIgnoreCase(resourceBase.getString(1059))) {
                        UiComponent[] actionItems = buildFooterButtons(ui);
                        header.setItems(actionItems, 0);
                        header.setItems(actionItems, 4);
                    } else {
                        UiComponent[] actionItems = new UiComponent[1];
                        actionItems[0] = ui.createCommand(0, "", 4, 0);
                        header.setItems(actionItems, 0);
                    }
                    // Records which key this header stands for.
                    context.put(header, addressKey);
                    list.setEnabledItem(header, true);
                    // address row
                } else if (entries.elementAt(i) instanceof Address) {
                    hasAddressItems = true;
                    Address address = (Address) entries.elementAt(i);
                    String name = address.getName();
                    // Addresses with status 2 never get a row; stop() subtracts the same addresses
                    // when it adjusts the focus.
                    if (address.getStatus() == 2) {
                        continue;
                    }

                    // groups holding more than the default entry are not listed while loading
                    boolean isGroup = (address.getType() == 0 || address.getType() == 1)
                            && (address.getItems().size() > 1 || (address.getItems().size() > 0
                            && !"My Favorites".equals(address.getItems().elementAt(0))))
                            && context.isSet(loadingFlag);
                    if (isGroup) {
                        continue;
                    }
                    String info = formatAddress(address);
                    // An address with neither a name nor any formatted text has nothing to show
                    // and is skipped.
                    if ((name == null || name.length() <= 0) && info.length() <= 0) {
                        continue;
                    }

                    Vector addressesWithinGroup = new Vector();

                    TreeNode header;
                    // Types other than 0 and 2 get a non-POI row and the short action list without
                    // extras; types 0 and 2 read the POI, so such an address needs a POI.
                    if (address.getType() != 0 && address.getType() != 2) {
                        if (isReceived && address.getDetail() != null) {
                            address.getDetail().trim().length();
                        }
                        header = buildAddressRow(itemIdBase + i, address, isReceived, isFavorite, false);
                        UiComponent[] elems = buildActionItems(ui, isFavorite, null, false, true, false);
                        header.setItems(elems, 0);
                        header.setItems(elems, 4);
                    } else {
                        Poi poi = address.getPoi();
                        String extra;
                        // A POI with a non-blank name adds a copyTo command labelled with string
                        // 18 and the name; a blank or null name leaves extra null, so
                        // buildActionItems omits that command.
                        if (poi.getName() != null && poi.getName().trim().length() > 0) {
                            String poiName = poi.getName();
                            extra = resourceBase.getString(18) + " " + poiName;
                        } else {
                            extra = null;
                        }

                        RegionalFeatures.getInstance();
                        RegionalFeatures.getInstance();
                        if (poi.isVisible() && !poi.isEnabled()) {
                            if (!isReceived || address.getDetail() == null || address.getDetail().trim().length() <= 0) {
                                header = buildAddressRow(itemIdBase + i, address, isReceived, isFavorite, true);
                            } else {
                                header = buildAddressRow(itemIdBase + i, address, isReceived, isFavorite, true);
                            }
                        } else {
                            if (isReceived && address.getDetail() != null) {
                                address.getDetail().trim().length();
                            }
                            header = buildAddressRow(itemIdBase + i, address, isReceived, isFavorite, true);
                        }
                        // The POI's visible flag is passed as canNavigate and its enabled flag as
                        // isPoiOnly, so the more command appears only for a visible POI that is
                        // not enabled and only when settings are not ready.
                        UiComponent[] elems = buildActionItems(ui, isFavorite, extra, true, poi.isVisible(),
                                poi.isEnabled());
                        header.setItems(elems, 0);
                        header.setItems(elems, 4);
                    }

                    Display2 leftImage;
                    Display2 rightImage;
                    // Received rows use images 29 and 30, whose slot height buildAddressRow also
                    // uses; other rows use images 1 and 2, matching its row height from display 1.
                    if (isReceived) {
                        leftImage = ui.createDisplay(29, 0, ui.getResources());
                        rightImage = ui.createDisplay(30, 0, ui.getResources());
                    } else {
                        leftImage = ui.createDisplay(1, 0, ui.getResources());
                        rightImage = ui.createDisplay(2, 0, ui.getResources());
                    }
                    ((Component) header).setImages(leftImage, rightImage);
                    // Slot 1 of every row holds one search command (6109) with an empty label.
                    UiComponent[] elems = new UiComponent[1];
                    elems[0] = ui.createCommand(6109, "", 4, 1);
                    header.setItems(elems, 1);

                    if (isFavorite) {
                        // set right icon images
                        header.setNodeImages(ui.createDisplay(333, 0, resources), ui.createDisplay(333, 0, resources));
                        if (address.getStop() != null) {
                            address.getStop().setKind((byte) 1);
                        }
                    }
                    // The row is added, then mapped to its address in the context.
                    list.addRow(header);
                    context.put(header, address);
                }
            }
        }
    }

    /**
     * Builds the open and close items offered for a group header.
     */
    @Override
    protected final UiComponent[] buildFooterButtons(UiFactory ui) {
        UiComponent[] elems;
        // The ids and strings match the two buttons that buildFavoritesPage creates inline at the
        // bottom of a non-received group page.
        UiComponent last = ui.createCommand(6119, getString(24052), 4, 0);
        elems = new UiComponent[2];
        elems[0] = ui.createCommand(6120, getString(24051), 4, 0);
        elems[1] = last;
        return elems;
    }

    @Override
    protected final Model buildFavoritesPage() {
        // Cleared here because populateList only ever sets it, and its value after the call
        // decides whether the empty message is shown.
        hasAddressItems = false;
        ScrollableText scrollableText;
        Container container;
        Container holder;
        String textSigleItem;
        Vector items;
        String favtitle = context.getString(titleText);
        if (favtitle != null && favtitle.equalsIgnoreCase("Received Addresses")) {
            favtitle = getString(1059);
            if (favtitle == null || favtitle.equals("")) {
                favtitle = "Received Addresses";
            }
        }
        boolean loading = context.isSet(loadingFlag);
        boolean autoMode = context.isSet(autoFlag);
        UiFactory ui = (UiFactory) uiContainer;
        // Helpers such as buildButtonRow, createButton and buildAddressRow read uiBuilder, so it
        // is assigned before any of them is called.
        uiBuilder = ui;
        scrollableText = ui.createCheckWidget(100, true);
        String defaultTitle = getString(2008);
        // The group's title and list id 101 are used only when not loading and a title exists;
        // otherwise the page uses string 2008 and id 100.
        String title = !loading && favtitle != null ? favtitle : defaultTitle;
        NamedItem header = ui.createLinkWidget(0, title);
        scrollableText.getHeader().addChild(header);
        String moreTitle = getString(9033) + " ";
        int listId = !loading && favtitle != null ? 101 : 100;
        String receivedTitle = getString(1059);
        ItemContainer listContainer = ui.createNamedWidget(listId, null, moreTitle, "", -1);
        listContainer.setStyle(ui.createRenderer(8));
        listContainer.setSelectedIndex(0);
        listContainer.setSelectionListener(this);
        listContainer.setLnf(((LnfFactory) ui.getLnfFactory()).createItemLnf(ui));
        AddressStore addressStore = audioSession.getAddressStore();
        // While loading, a lookup of exactly "0" passes a new received-group entry to addItemAt
        // with true when the store already has that name; any other value, null included, adds the
        // entry only if it is missing.
        if (loading) {
            final String re_address = ServerProxyRegistry.getInstance().getRoute().lookup("RECEIVED_ADDRESS");
            if (re_address != null && "0".equals(re_address)) {
                if (audioSession.getAddressStore().containsName("Received Addresses")) {
                    addressStore.addItemAt(AddressFactory.getInstance().createAddress("Received Addresses"), true);
                }
            } else if (!audioSession.getAddressStore().containsName("Received Addresses")) {
                addressStore.addItem(AddressFactory.getInstance().createAddress("Received Addresses"));
            }
        }

        // Matching the localized received title, ignoring case, sets receivedFlag and fetches
        // entries by the English literal; any other title, null included, is fetched as is.
        if (favtitle != null && favtitle.equalsIgnoreCase(receivedTitle)) {
            context.putBoolean(receivedFlag, true);
            items = audioSession.getAddressStore().findEntries("Received Addresses", loading);
        } else {
            context.putBoolean(receivedFlag, false);
            items = audioSession.getAddressStore().findEntries(favtitle, loading);
        }

        scrollableText.getBody().addChild(listContainer);
        if (favtitle != null && favtitle.equals(getString(1059))) {
            // Showing the received group sets the favorites proxy state to Integer.MIN_VALUE.
            ServerProxyRegistry.getInstance().getFavorites().setState(Integer.MIN_VALUE);
            Vector vect_rcv = items;
            if (vect_rcv.size() > 0) {
                // received addresses are shown newest first
                StopEntry vectentry[] = new StopEntry[vect_rcv.size()];
                for (int i = 0; i < vect_rcv.size(); ++i) {
                    vectentry[i] = new StopEntry();
                    vectentry[i].stop = vect_rcv.elementAt(i);
                    // Each address is wrapped with its timestamp, cast to int, as the sort key.
                    vectentry[i].distance = (int) ((Address) (vect_rcv.elementAt(i))).getTimestamp();
                }
                audioSession.getCache().getSorter().sort(vectentry, vectentry[0], vectentry.length);
                vect_rcv = new Vector(items.size());
                // The copy loop runs from the last element to the first, so the rows follow the
                // sorter's order reversed.
                for (int i = vectentry.length - 1; i >= 0; --i) {
                    vect_rcv.addElement(vectentry[i].stop);
                }
                populateList(listContainer, vect_rcv, true, 0, true);
            } else {
                // A null list makes populateList add nothing, which leaves an empty container.
                populateList(listContainer, null, true, 0, true);
            }
        } else {
            populateList(listContainer, items, false, 0, true);
        }
        // A remembered focus past the end is clamped to the last row: focusIndex 5 with 3 rows
        // selects 2, and an empty list gives -1.
        int focus = focusIndex < listContainer.getItemCount() ? focusIndex : listContainer.getItemCount() - 1;
        listContainer.setSelectedIndex(focus);
        // The next build of this page starts with focus on index 1 unless focusIndex is changed
        // first.
        focusIndex = 1;
        listContainer.setVisibleCount(1);
        if (listContainer.getItemCount() == 0) {
            if (ScreenHelper.getInstance().getOrientation() == 1) {
                listContainer.setHeight(ScreenHolder.getScreen().getHeight() / 5);
            } else {
                listContainer.setHeight(ScreenHolder.getScreen().getHeight() / 7);
            }
        } else {
            listContainer.setHeight(Integer.MAX_VALUE);
        }
        // A loading, non-received page shows the empty message (string 2010) when there are no
        // rows or no address entries, then a button row from addActionButtons, which gets the auto
        // flag from the context.
        if (loading && !context.isSet(receivedFlag)) {
            if (listContainer.getItemCount() == 0 || !hasAddressItems) {
                ValueEditor valueEditor = ui.createStringWidget(0, getString(2010));
                valueEditor.setEnabled(false);
                valueEditor.setFont(ui.createRenderer(5));
                valueEditor.setByteValue((byte) 1);
                valueEditor.setBounds(8, 8, 0, 0);
                valueEditor.setHeight(2147483646);
                Component spacer = ui.createSpacer(0);
                spacer.setHeight(Integer.MAX_VALUE);
                holder = ui.createContainer(0);
                holder.setBounds(10, 10, 0, 10);
                holder.addChild(valueEditor);
                holder.addChild(spacer);
                holder.setHeight(Integer.MAX_VALUE);
                scrollableText.getBody().addChild((Component) holder);
            }
            container = buildButtonRow();
            scrollableText.getBody().addChild((Component) container);
            holder = uiBuilder.createContainer(0);
            holder.addChild(uiBuilder.createIcon(1));
            container.addChild((Component) holder);
            addActionButtons(autoMode, holder);
        }
        // A non-loaded, non-received page gets a stretching filler when empty, then a row with
        // icon 9 and two buttons (6120 and 6119) split by a spacer, the same ids as
        // buildFooterButtons; the received page gets neither row.
        if (!loading && !context.isSet(receivedFlag)) {
            if (listContainer.getItemCount() == 0) {
                holder = ui.createContainer(0);
                holder.setHeight(Integer.MAX_VALUE);
                scrollableText.getBody().addChild((Component) holder);
            }
            container = buildButtonRow();
            scrollableText.getBody().addChild((Component) container);
            holder = uiBuilder.createContainer(0);
            holder.addChild(uiBuilder.createIcon(9));
            holder.setLayout(ui.createBoxLayout(1));
            container.addChild((Component) holder);

            textSigleItem = getString(24051);
            BoundedItem button = ((UiFactory) uiContainer).createTitledWidget(6120, textSigleItem);
            TextRenderer renderer;
            if (FontSizeProvider.getInstance().getScreenSizeClass() == 10) {
                renderer = ui.createRendererSized(152, 10);
            } else {
                renderer = ElementFactory.create(ui, 144);
            }
            button.setFont(renderer);
            button.setImages(11380, 11379);
            button.setPosition(0);
            holder.addChild(button);
            Component spacer = ui.createSpacer(0);
            spacer.setPreferredWidth(Integer.MAX_VALUE - 1);
            holder.addChild(spacer);
            textSigleItem = getString(24052);
            BoundedItem closeButton = ((UiFactory) uiContainer).createTitledWidget(6119, textSigleItem);
            closeButton.setFont(renderer);
            closeButton.setImages(11380, 11379);
            closeButton.setPosition(0);
            holder.addChild(closeButton);
        }
        return scrollableText;
    }
}
