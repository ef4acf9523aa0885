/*
 * Builds and refreshes a map page: buildPage stacks an optional summary menu layer, the shared map
 * view and a decoration panel of toggle and previous/next buttons into one page, and updatePage
 * later either rebuilds it or patches it in place. The panel is rebuilt by findMapDecorationLayer,
 * and it is found again by the id 1001 on the page's last child. onAfterRefresh re-skins its
 * buttons from live engine and map-control state when the reload or redraw flags are set. Those
 * flags come in part from acceptsAction after a previous/next command. Command lists, help keys
 * and overlay updates are shared with the inherited page logic.
 */
package com.fenvovel.module.map.sdkmap.android;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.browser.localservice.MenuItem2;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.Command;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.browser.localservice.map.MapItem;
import com.fenvovel.module.i18n.RegionalFeatures;
import com.fenvovel.module.map.sdkmap.SdkMapPresenter;
import com.fenvovel.module.map.sdkmap.TrafficMapPage;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.ui.uilite.android.lnf.ImageLnf;
import com.fenvovel.ui.uilite.KeyCodes;
import com.fenvovel.ui.uilite.UiWidgetFactory;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.MapViewScreen;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public final class SdkMapSummaryPage extends TrafficMapPage {
    /**
     * Decoration panel currently on the page, or null when none was built (state 3).
     * onAfterRefresh reads it and does nothing while it is null.
     */
    private Container panel;

    public SdkMapSummaryPage(AudioHost audioHost, Toolkit screen) {
        super(audioHost, screen);
    }

    /**
     * Builds a fresh panel (id 1001) holding one content row of buttons. The row set is chosen by
     * mode: route mode gives previous/next buttons, summary gives a wide all-trip entry, and
     * otherwise there are traffic and camera toggles plus an optional search-nearby entry. Each
     * row is {command id, string id or -1, focused image, normal image}.
     */
    private Container findMapDecorationLayer() {
        Container panel = this.uiContainer.createContainer(1001);
        panel.setLayout(this.uiContainer.createBoxLayout(2));
        panel.setLookAndFeel(new ImageLnf(this.uiContainer));
        Display2 menu = this.uiContainer.loadImage(650, 0, this.uiContainer.getResources());
        panel.setBackground(menu, menu);
        ResourceStore store = ResourceManager.getInstance().getStore(1);
        panel.setAnchor(1);
        Container content = this.uiContainer.createContainer(0);
        content.setLayout(this.uiContainer.createBoxLayout(1));
        content.setPadding(8, 8, 5, 5);
        content.setGap(8);
        content.setAnchor(3);
        MapEngine engine = AppContext.getInstance().getMapControl().getMapEngine();
        // The starting icon of each toggle row comes from the engine: settings readiness for the
        // traffic row, and style layer 7 for the camera row.
        boolean autoreroute = engine.getSettings().isReady();
        boolean cameraAlerts = engine.getStyle().isEnabledAt(7);
        // Previous is enabled unless the selected index is first on its page. Next is enabled only
        // if it is not last on the page and not the last item overall. With pageSize 5, index 6
        // and 8 items: 6 % 5 = 1 > 0, so previous is on; 1 < 4 and 6 < 7, so next is on.
        boolean atLeftEdge = context.getIntOrMinusOne(pageIndexKey) % pageSize > 0;
        boolean hasNext = context.getIntOrMinusOne(pageIndexKey) % pageSize < pageSize - 1 && context.getIntOrMinusOne(pageIndexKey) < context.getVector(itemsKey).size() - 1;
        // At position 1 within a page, the only earlier item on the page is index − 1. If that
        // item has both latitude and longitude at zero, it is not treated as a target, so previous
        // is turned off.
        if (atLeftEdge && context.getIntOrMinusOne(pageIndexKey) % pageSize == 1) {
            MapItem item = (MapItem) context.getVector(itemsKey).elementAt(context.getIntOrMinusOne(pageIndexKey) - 1);
            if (item.getLat() == 0 && item.getLon() == 0) {
                atLeftEdge = false;
            }
        }
        int autorerouteTextId = autoreroute ? 10712 : 10692;
        int cameraAlertsTextId = cameraAlerts ? 10713 : 10693;
        int[] searchFolder = null;
        Vector menu2 = (Vector) context.get(searchKey);
        // Adds the search-nearby entry when the current menu offers one.
        if (!(menu2 == null || context.currentState != 16001)) {
            int i = 0;
            while (i < menu2.size()) {
                MenuItem2 item2 = (MenuItem2) menu2.elementAt(i);
                if (item2.type == 0 && item2.itemId.equalsIgnoreCase("SearchNearBy")) {
                    searchFolder = new int[]{i + 15200, -1, 10702, 10690};
                    break;
                }
                i++;
            }
        }
        int[][] rows;
        boolean onlyAllTrip = false;
        // Route mode takes precedence over summary. Rows 15128/15129 use the enabled icon set
        // (10694/10695) or the disabled one (10696/10697) according to the flags computed above.
        if (isRouteMode()) {
            int iconID;
            int nextIcon;
            if (atLeftEdge) {
                iconID = 10694;
            } else {
                iconID = 10696;
            }
            if (hasNext) {
                nextIcon = 10695;
            } else {
                nextIcon = 10697;
            }
            rows = new int[][]{{15112, -1, 10703, 10691}, {15101, -1, 10704, autorerouteTextId}, {15128, -1, 10706, iconID},
                    {15129, -1, 10707, nextIcon}};
        } else if (context.isSet(summaryKey)) {
            onlyAllTrip = true;
            rows = new int[][]{{15130, 5078, KeyCodes.SUMMARY_FOCUSED_ICON, KeyCodes.SUMMARY_ICON}, {15101, -1, 10704, autorerouteTextId}};
        } else if (searchFolder == null) {
            rows = new int[][]{{15112, -1, 10703, 10691}, {15101, -1, 10704, autorerouteTextId}, {15125, -1, 10705, cameraAlertsTextId}};
        } else {
            rows = new int[][]{{15112, -1, 10703, 10691}, {15101, -1, 10704, autorerouteTextId}, {15125, -1, 10705, cameraAlertsTextId},
                    {searchFolder[0], searchFolder[1], searchFolder[2], searchFolder[3]}};
        }
        // The summary row container keeps its natural width, and all other layouts stretch to
        // nearly the maximum int width.
        if (!onlyAllTrip) {
            content.setPreferredWidth(2147483646);
        }
        Container threeDStyleList;
        if (isRouteMode()) {
            threeDStyleList = this.uiContainer.createContainer(15133);
            threeDStyleList.setAnchor(10);
            threeDStyleList.setLayout(this.uiContainer.createBoxLayout(1));
        } else {
            threeDStyleList = null;
        }
        int index = 0;
        while (index < rows.length) {
            // When a regional switch turns a feature off, its row is not built at all; the engine
            // layers behind it are hidden instead (7 and 8 for cameras, 1 to 6 for traffic).
            if (RegionalFeatures.getInstance().trafficCameraOff && rows[index][0] == 15125) {
                engine.getStyle().onVisibilityChanged(7, false);
                engine.getStyle().onVisibilityChanged(8, false);
            } else if (RegionalFeatures.getInstance().trafficOff && rows[index][0] == 15101) {
                engine.getStyle().onVisibilityChanged(1, false);
                engine.getStyle().onVisibilityChanged(2, false);
                engine.getStyle().onVisibilityChanged(3, false);
                engine.getStyle().onVisibilityChanged(4, false);
                engine.getStyle().onVisibilityChanged(5, false);
                engine.getStyle().onVisibilityChanged(6, false);
            } else {
                BoundedItem item;
                if (onlyAllTrip) {
                    // In summary mode the first row gets images 11355/11354 and later rows get
                    // 11357/11356. The row with string 5078 is also realigned and given font 1.
                    item = UiWidgetFactory.getInstance().createTextItem(rows[index][0], rows[index][1] >= 0 ? store.getString(rows[index][1]) : "", rows[index][2], rows[index][3], index == 0 ? 11355 : 11357, index == 0 ? 11354 : 11356);
                    if (rows[index][1] == 5078) {
                        item.setTextAlignment(4);
                        item.setFont(this.uiContainer.getFont(1));
                    }
                    item.setPreferredWidth(2147483646);
                    item.setPreferredHeight(2147483646);
                } else if (rows[index][0] == 15128 || rows[index][0] == 15129) {
                    item = UiWidgetFactory.getInstance().createTextItem(rows[index][0], rows[index][1] >= 0 ? store.getString(rows[index][1]) : "", -1, -1, rows[index][2], rows[index][3]);
                    threeDStyleList.add(item);
                } else {
                    item = createMenuEntry(rows[index][0], rows[index][1] >= 0 ? store.getString(rows[index][1]) : "", rows[index][2], rows[index][3]);
                }
                // Each item's command carries its row id, so a press arrives at acceptsAction with
                // that id as the command.
                item.addCommand(this.uiContainer.createCommand(rows[index][0], "", 4, 1), 1);
                // The all-trip item is wrapped in a full-width container. Previous/next already
                // sit in the 15133 list and are not added to the row directly.
                if (rows[index][0] == 15130) {
                    Container item_container = this.uiContainer.createContainer(0);
                    item_container.setPreferredWidth(Integer.MAX_VALUE);
                    item_container.add(item);
                    content.add((Component) item_container);
                } else if (rows[index][0] != 15128 && rows[index][0] != 15129) {
                    content.add(item);
                }
                // The traffic and camera items are stored in the context for later lookup.
                // Previous/next are disabled from the flags computed above.
                if (item.getId() == 15101) {
                    context.put(trafficButtonKey, item);
                } else if (item.getId() == 15125) {
                    context.put(cameraKey, item);
                } else if (item.getId() == 15128 && !atLeftEdge) {
                    item.setEnabled(false);
                } else if (item.getId() == 15129 && !hasNext) {
                    item.setEnabled(false);
                }
            }
            index++;
        }
        // A max-width empty label is inserted at index 0 of the list, ahead of the previous/next
        // buttons, before the list joins the row.
        if (threeDStyleList != null) {
            TextComponent spacer = this.uiContainer.createLabel("", 0);
            spacer.setPreferredWidth(Integer.MAX_VALUE);
            threeDStyleList.insert(0, spacer);
            content.add((Component) threeDStyleList);
        }
        panel.add((Component) content);
        return panel;
    }

    @Override
    protected final void updatePage() {
        if (consumeResetDisplay()) {
            // Clearing contentPage makes buildPage create a new page even though the reset flag
            // has just been consumed here.
            this.contentPage = null;
            buildPage();
        } else {
            if (consumeResetItems() && this.contentPage.getContainer() != null) {
                this.contentPage.getContainer().setCommands(buildListItems(false), 0);
                this.contentPage.getContainer().setCommands(buildLinkItems(), 1);
            }
            // The panel is rebuilt only when the page's last child is the 1001 panel. That lets it
            // pick up the current index and engine toggles; pages without a panel (state 3) are
            // left alone.
            if (!(this.contentPage.getContainer() == null || this.contentPage.getContainer().getComponent(this.contentPage.getContainer().getComponentCount() - 1).getId() != 1001)) {
                this.panel = findMapDecorationLayer();
                this.contentPage.getContainer().removeComponent(this.contentPage.getContainer().getComponentCount() - 1);
                this.contentPage.getContainer().add((Component) this.panel);
            }
            boolean reload = context.isSet(reloadKey);
            boolean redraw = context.isSet(redrawKey);
            // Either flag re-skins the panel buttons. A reload skips the traffic enable and
            // overlay update below.
            if (reload || redraw) {
                onAfterRefresh();
            }
            if (!reload) {
                MapViewScreen map = AppContext.getInstance().getMapControl();
                if (context.isSet(trafficKey)) {
                    map.getMapEngine().getSettings().setEnabled(true);
                }
                updateMapOverlays();
            }
        }
        updateRouteSummary();
    }

    protected final void onAfterRefresh() {
        // Child 0 of the panel is the content row added by findMapDecorationLayer.
        if (this.panel != null && this.panel != null && this.panel.getComponentCount() > 0) {
            Container panel0 = (Container) this.panel.getComponent(0);
            MapEngine engine = AppContext.getInstance().getMapControl().getMapEngine();
            boolean autoreroute = engine.getSettings().isReady();
            boolean cameraAlerts = engine.getStyle().isEnabledAt(7);
            // Unlike at build time, previous/next enablement here follows the map control's
            // canZoomIn/canZoomOut results rather than the page index.
            boolean atFirstStep = AppContext.getInstance().getMapControl().canZoomIn();
            boolean existIncindent = AppContext.getInstance().getMapControl().canZoomOut();
            UiFactory factory = (UiFactory) this.uiContainer;
            ResourceStore store = this.audioSession.getResourceCacheBase();
            int i = 0;
            while (i < panel0.getComponentCount()) {
                if (panel0.getComponent(i) instanceof BoundedItem) {
                    Display2 disImg;
                    Display2 seldisImg;
                    BoundedItem item = (BoundedItem) panel0.getComponent(i);
                    // Icon ids mirror those chosen in findMapDecorationLayer, so a toggle shows
                    // the same image after a refresh as a fresh build would.
                    if (item.getId() == 15101) {
                        if (autoreroute) {
                            disImg = factory.loadImage(10712, 0, store);
                        } else {
                            disImg = factory.loadImage(10692, 0, store);
                        }
                        seldisImg = factory.loadImage(10704, 0, store);
                    } else if (item.getId() == 15125) {
                        if (cameraAlerts) {
                            disImg = factory.loadImage(10713, 0, store);
                        } else {
                            disImg = factory.loadImage(10693, 0, store);
                        }
                        seldisImg = factory.loadImage(10705, 0, store);
                    } else {
                        seldisImg = null;
                        disImg = null;
                    }
                    // Components other than the two toggles get no new icons.
                    if (!(seldisImg == null || disImg == null)) {
                        item.setIcons(seldisImg, disImg);
                    }
                } else if (panel0.getComponent(i).getId() == 15133) {
                    Container threeDStyleList = (Container) panel0.getComponent(i);
                    int berth = 0;
                    while (berth < threeDStyleList.getComponentCount()) {
                        int imgId;
                        if (threeDStyleList.getComponent(berth).getId() == 15128) {
                            BoundedItem zoomin = (BoundedItem) threeDStyleList.getComponent(berth);
                            if (atFirstStep) {
                                zoomin.setEnabled(true);
                                imgId = 10694;
                            } else {
                                zoomin.setEnabled(false);
                                imgId = 10696;
                            }
                            // The focused image stays fixed, and the normal image switches between
                            // the enabled and disabled variant.
                            zoomin.setImageIds(10706, imgId);
                        } else if (threeDStyleList.getComponent(berth).getId() == 15129) {
                            BoundedItem zoomout = (BoundedItem) threeDStyleList.getComponent(berth);
                            if (existIncindent) {
                                zoomout.setEnabled(true);
                                imgId = 10695;
                            } else {
                                zoomout.setEnabled(false);
                                imgId = 10697;
                            }
                            zoomout.setImageIds(10707, imgId);
                        }
                        berth++;
                    }
                }
                i++;
            }
        }
    }

    @Override
    protected final boolean acceptsAction(int id, int cmd) {
        // Only state 16001 handles the previous/next commands (as TrafficMapPage does); every id and
        // command returns true.
        if (id == 16001) {
            // Setting the redraw flag makes the next updatePage call onAfterRefresh, so the
            // previous/next buttons are re-enabled or disabled for the new selection.
            if (cmd == 15128) {
                AppContext.getInstance().getMapControl().selectPrevious();
                context.putBoolean(redrawKey, true);
                // Following is switched off so the selected item's view is not re-centred.
                AppContext.getInstance().getMapControl().getMapCanvas().setFollowing(false);
            } else if (cmd == 15129) {
                AppContext.getInstance().getMapControl().selectNext();
                context.putBoolean(redrawKey, true);
                AppContext.getInstance().getMapControl().getMapCanvas().setFollowing(false);
            }
        }
        return true;
    }

    @Override
    protected final void buildPage() {
        boolean reloadRequest = consumeResetDisplay();
        boolean redrawRequest = consumeResetItems();
        MapViewScreen map = AppContext.getInstance().getMapControl();
        map.setPreferredHeight(Integer.MAX_VALUE);
        MapEngine engine = map.getMapEngine();
        if (map.getMapCanvas() != null) {
            map.getMapCanvas().setActive(true);
        }
        if (context.isSet(trafficKey)) {
            engine.getSettings().setEnabled(true);
        }
        int state = context.getIntOrMinusOne(stateKey);
        // The summary view and state 3 always hide camera layers 7 and 8, regardless of the camera
        // toggle.
        if (context.isSet(summaryKey) || state == 3) {
            engine.getStyle().onVisibilityChanged(7, false);
            engine.getStyle().onVisibilityChanged(8, false);
        }
        if (this.contentPage == null || reloadRequest) {
            this.contentPage = ((UiFactory) this.uiContainer).createPage(0, true);
            // Outside route mode and state 3, a summary view gets a three-entry menu layer above
            // the map; `items` is the array that is iterated.
            if (context.isSet(summaryKey) && !isRouteMode() && state != 3) {
                Container layer = this.uiContainer.createContainer(0);
                layer.setLayout(this.uiContainer.createBoxLayout(2));
                layer.setLookAndFeel(new ImageLnf(this.uiContainer));
                Display2 image = this.uiContainer.loadImage(5, 0, this.uiContainer.getResources());
                layer.setBackground(image, image);
                ResourceStore store = ResourceManager.getInstance().getStore(1);
                Container list = this.uiContainer.createContainer(0);
                list.setLayout(this.uiContainer.createBoxLayout(1));
                list.setPadding(8, 8, 5, 5);
                list.setAnchor(3);
                int[][] items = {{-1, 5075}, {15124, 5076}, {15115, 5077}};
                int[][] obj = {{15123, 24036}, {-1, 5075}, {15124, 5076}, {15115, 5077}};
                list.setPreferredWidth(Integer.MAX_VALUE);
                for (int j = 0; j < items.length; j++) {
                    BoundedItem item = createMenuEntry(items[j][0], store.getString(items[j][1]), -1, -1);
                    item.addCommand(this.uiContainer.createCommand(items[j][0], "", 4, 1), 1);
                    int focusImgID = -1;
                    int backImgID = -1;
                    // Entry 0 also gets white text; each entry uses one image id for both its
                    // focused and normal state.
                    switch (j) {
                        case 0:
                            item.setTextColors(16777215, 16777215);
                            focusImgID = 11411;
                            backImgID = 11411;
                            break;
                        case 1:
                            focusImgID = 11412;
                            backImgID = 11412;
                            break;
                        case 2:
                            focusImgID = 11414;
                            backImgID = 11414;
                            break;
                    }
                    item.setImageIds(focusImgID, backImgID);
                    // Entry 15115 is made inert when traffic is regionally off, or while
                    // navigating to a destination stop whose id is negative.
                    if (15115 == items[j][0] && (RegionalFeatures.getInstance().trafficOff || (this.audioSession.getNavigationController().isNavigating() && this.audioSession.getNavigation().getDestStop().getId() < 0))) {
                        item.setFocusable(false);
                        item.setEnabled(false);
                    }
                    list.add(item);
                }
                layer.add((Component) list);
                this.contentPage.getContainer().add((Component) layer);
            }
            // The map is added after the optional summary layer and before the decoration panel,
            // which keeps the panel as the last child that updatePage checks for id 1001.
            this.contentPage.getContainer().add(map);
            UiComponent header = this.uiContainer.createSoftKey(2, "", 2, 2);
            this.contentPage.getContainer().setCommand(header, 2);
            resetIndices();
            // State 3 gets no decoration panel. The null panel also turns onAfterRefresh into a
            // no-op.
            if (state != 3) {
                this.panel = findMapDecorationLayer();
                this.contentPage.getContainer().add((Component) this.panel);
                this.contentPage.getContainer().setCommands(buildListItems(false), 0);
                this.panel.setCommands(buildLinkItems(), 1);
            } else {
                this.panel = null;
            }
            if (isRouteMode()) {
                ((ScrollableText) this.contentPage).setFlags(64);
            }
            // A newly built page always needs its command lists, so the block below runs even
            // without a redraw request.
            redrawRequest = true;
        }
        // Command lists are refreshed on a redraw request, provided the page has a container and
        // the state is not 4.
        if (!(!redrawRequest || this.contentPage.getContainer() == null || state == 4)) {
            this.contentPage.getContainer().setCommands(buildListItems(false), 0);
            this.contentPage.getContainer().setCommands(buildLinkItems(), 1);
        }
        map.setVisible(true);
        if (engine.getSettings() != null) {
            // The context must be an SdkMapPresenter; the traffic layer's (getSettings) events use
            // channel 0 and the road tile layer's (getOptions) channel 1.
            engine.getSettings().getMapData().getSource().notifyEvent((SdkMapPresenter) this.context, 0);
        }
        if (engine.getOptions() != null) {
            engine.getOptions().getMapData().getSource().notifyEvent((SdkMapPresenter) this.context, 1);
        }
        // Overlays and the route summary are refreshed on every build, including when an existing
        // page is reused.
        updateMapOverlays();
        updateRouteSummary();
    }

    @Override
    public final String getHelpKey(int id) {
        // Only state 16001 has its own help keys, and summary is checked before route mode, so a
        // summary in route mode gets the summary key.
        if (id == 16001) {
            if (context.isSet(summaryKey)) {
                return "$//$mapsummary";
            }
            if (isRouteMode()) {
                return "$//$searchresultsmap";
            }
            return "$//$2dmapsnorth";
        }
        return super.getHelpKey(id);
    }

    @Override
    protected final Command[] buildMenuItems() {
        // The menu reuses the same list that is installed as command set 0.
        return buildListItems(false);
    }
}
