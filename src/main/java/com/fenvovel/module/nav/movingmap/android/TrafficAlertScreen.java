/*
 * Builds the Android moving-map alert screen from the state held in this.context. In states 18008,
 * 18017 and 18046, populate fills a popup with four sub-menu rows from a fixed table, then adds
 * the entries from createMenuItems and a footer. In 18008 and 18017, createMenuItems returns
 * labels and text dialogs, with the camera and speed-trap dialogs depending on route lookups. On
 * command 18046, handleCommand registers this screen as the model listener and switches to 18008
 * or 18017. buildContent stacks direction, optional route-button and type rows, with an optional
 * destination name above them, and sets the container height to the sum of their measured heights.
 */
package com.fenvovel.module.nav.movingmap.android;

import com.fenvovel.app.ResourceManager;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.android.InputController;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.module.nav.movingmap.MovingMapAlertScreen;
import com.fenvovel.module.nav.movingmap.MovingMapModel;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.DualIconItem;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.nav.NavScreenFactory;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.module.flow.FlowConstants;
import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.serverproxy.ServerProxyRegistry;

public final class TrafficAlertScreen extends MovingMapAlertScreen
{

   public TrafficAlertScreen(AudioHost ah, Toolkit tk, NavScreenFactory nsf)
   {
      super(ah, tk, nsf);
   }

   @Override
   protected final void populate(Container contentPane)
   {
      // In any other state populate adds nothing, and contentPane is left as it was.
      if ((this.context.currentState == 18008) || (this.context.currentState == 18017) || (this.context.currentState == 18046))
      {
         ResourceStore rs = ResourceManager.getInstance().getResource(1);
         Container popup = uiFactory.createContainer(0);
         popup.setLayout(uiFactory.createLayout(1));
         // Each row holds the item id (also used as the row's command id), the label string key,
         // and two icon keys passed in that order to setIcons.
         int[][] popupArray =
               {
                     {
                           17104 , 8132 , 10908 , 10908
                     },
                     {
                           17106 , 5075 , 10907 , 10907
                     },
                     {
                           17107 , 5076 , 10906 , 10906
                     },
                     {
                           17105 , 5077 , 10909 , 10909
                     }
               };
         for (int i = 0; i < popupArray.length; i++)
         {
            // The if-chains below always replace these starting values. The first row gets
            // 10604/10615, the last 10606/10617, and middle rows 10605/10616. With four rows, i =
            // 1 and i = 2 take the middle pair.
            int curUpItem = 10604;
            int curDownItem = 10615;
            if (i == 0)
            {
               curUpItem = 10604;
            }
            else if (i == popupArray.length - 1)
            {
               curUpItem = 10606;
            }
            else
            {
               curUpItem = 10605;
            }
            if (i == 0)
            {
               curDownItem = 10615;
            }
            else if (i == popupArray.length - 1)
            {
               curDownItem = 10617;
            }
            else
            {
               curDownItem = 10616;
            }
            int itemId = popupArray[i][0];
            // The label text comes from resource store 1, fetched once before the loop.
            String label = rs.getString(popupArray[i][1]);
            int upIcon = popupArray[i][2];
            int downIcon = popupArray[i][3];
            ResourceStore res = uiFactory.getResources();
            BoundedItem subMenuItem = ((UiFactory) uiFactory).createSubMenuItem(itemId, label);
            subMenuItem.setRowCount(1);
            subMenuItem.setPosition(curUpItem, curDownItem);
            subMenuItem.setDimensions(-1, -1);
            subMenuItem.setEnabled(true);
            subMenuItem.setIcons(uiFactory.getImage(upIcon, 0, res), uiFactory.getImage(downIcon, 0, res));
            subMenuItem.setStyle(1);
            uiFactory.getImage(subMenuItem.getImageKey(false), 0, uiFactory.getResources());
            // 2147483646 is one below Integer.MAX_VALUE, for both the maximum width and the
            // maximum height.
            subMenuItem.setMaxWidth(2147483646);
            subMenuItem.setMaxHeight(2147483646);
            // Slot 1 gets a command that carries the row's item id and an empty label.
            subMenuItem.setIcon(uiFactory.createCommand(popupArray[i][0], "", 4, 1), 1);
            popup.addChild(subMenuItem);
         }
         // The popup is attached to contentPane before its extra items are added. Menu entries go
         // in slot 0 and the footer in slot 1.
         contentPane.addChild((Component) popup);
         // In state 18046, createMenuItems matches no case and returns null, so null is what gets
         // passed here.
         popup.addItems(createMenuItems(false), 0);
         popup.addItems(buildFooter(), 1);
      }
   }

   @Override
   protected final void handleCommand(Model m, int command)
   {
      switch (command)
      {
         case 18046:
            ((MovingMapModel) this.context).setListener(this);
            // A modeKey value of 0 shows 18008; any other value, including a missing one read as
            // -1, shows 18017.
            showScreen(this.context.getIntOrMinusOne(this.modeKey) == 0 ? 18008 : 18017, m);
            break;
         default:
            break;
      }
   }

   @Override
   protected final Model createModel(int id)
   {
      // The orientation is set to -1 on every model creation, before the base class builds the
      // model.
      ScreenHelper.getInstance().setOrientation(-1);
      return super.createModel(id);
   }

   @Override
   protected final UiComponent[] createMenuItems(boolean compact)
   {
      UiComponent[] items = null;
      switch (this.context.currentState)
      {
         case 18008:
         case 18017:
            // The array is fixed at 20 slots and filled from index 0; unused slots stay null. With
            // compact only slot 0 is filled, with the 17150 label. Without compact and with both
            // lookups equal to 1, slots 0 to 4 are filled.
            items = new UiComponent[20];
            int curItemIndex = 0;
            if (!compact)
            {
               // For any state other than 18008 or 18017, items stays null and null is returned.
               items[(curItemIndex++)] = createLabel(17108, getString(24034));
            }
            items[(curItemIndex++)] = createLabel(17150, getString(5080));
            if (!compact)
            {
               int cameras = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC_CAMERA");
               int sentTraps = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC_SPEED_TRAP");
               // This break leaves the switch, so the result holds just the two labels, even
               // though both route lookups have already run.
               if (!hasTrafficOptions())
                  break;
               if (cameras == 1)
               {
                  items[(curItemIndex++)] = createTextDialog(17138, 68, 'C');
               }
               if (sentTraps == 1)
               {
                  items[(curItemIndex++)] = createTextDialog(17139, 69, 'C');
               }
               items[(curItemIndex++)] = createTextDialog(16102, 5039, 'C');
            }
            break;
      }
      return items;
   }

   @Override
   protected final int getFocusIndex(InputEvent e)
   {
      // No event ever maps to a focus index here; every input gives -1.
      return -1;
   }

   @Override
   protected final int getMenuCommand(int command)
   {
      int helpKey;
      switch (command)
      {
         // Only command 18046 gets its own key, 17149; every other command uses the base mapping.
         case 18046:
            helpKey = 17149;
            break;
         default:
            helpKey = super.getMenuCommand(command);
      }
      return helpKey;
   }

   @Override
   protected final Focusable buildContent()
   {
      // Every string on this screen is read from this resource store.
      ResourceStore ac = this.audioHost.getResourceCacheBase();

      // trafficName is always created, but it is only set up and added when a search is selected.
      TextComponent trafficName = this.toolkit.createTextComponent("", 1234);
      BoundedItem incidentTypeItem = this.toolkit.createBoundedItem(17119, ac.getString(24034));
      BoundedItem incidentDirectionItem = this.toolkit.createBoundedItem(17134, ac.getString(24039));
      // These two flags drive the layout. A selected search adds the name text and picks the 117xx
      // position keys. A route that is not valid adds the route button.
      boolean isSelectedSearch = this.context.isSet(this.flagKey);
      boolean hasNoRoute = !isValidRoute(this.context.get(this.routeKey));

      Focusable contentContainer = this.toolkit.createFocusable(0);
      contentContainer.setWidth(2147482647);
      contentContainer.setLookAndFeel(((LnfFactory) this.toolkit.getLnfFactory()).createMenuLnf(this.toolkit));
      contentContainer.setEventFilter(this);

      Container container = this.uiFactory.createContainer(0);
      container.setLayout(this.uiFactory.createLayout(11));

      TextRenderer groundFont = this.uiFactory.createRenderer(8);
      InputController.getInstance().release();

      // navButton stays null when the route is valid; that skips its row and its height below.
      BoundedItem navButton = null;
      if (hasNoRoute)
      {
         String string = ac.getString(8);

         UiComponent routeIcon = this.uiFactory.createCommand(17133, string, 4, 1);
         navButton = this.toolkit.createBoundedItem(17133, string);
         navButton.setLookAndFeel(((LnfFactory) this.toolkit.getLnfFactory()).createSpacedLnf(-1, this.toolkit));
         navButton.setIcon(routeIcon, routeIcon.getY());
         navButton.setFont(this.uiFactory.createRenderer(7));

         navButton.setRowCount(3);
         navButton.setFont(groundFont);
         navButton.setBounds(0, 0, 2, 2);
      }

      if (isSelectedSearch)
      {
         // Without a valid route the keys are 11700/11704, otherwise 11708/11709. locKey also
         // names the image whose width sets the space for the name.
         int locKey = 11708;
         int layoutKey;
         if (hasNoRoute)
         {
            locKey = 11700;
            layoutKey = 11704;
         }
         else
         {
            layoutKey = 11709;
         }
         String locStr = DisplayNameFormatter.format((Stop) this.context.get(FlowConstants.toStopKey));
         // The available width is the locKey image width less 24; for example, an image 200 wide
         // gives fitWidth 176.
         int fitWidth = this.uiFactory.getImage(locKey, 0, this.uiFactory.getResources()).getWidth()
               - 24;
         TextRenderer helperRenderer = this.uiFactory.createRenderer(4);
         if (0 == 0)
         {
            // shorten the name so that it fits, ending it with "..."
            if (helperRenderer.stringWidth(locStr) > fitWidth)
            {
               // The count starts with the width of "..." and adds character widths until it
               // reaches fitWidth. The character that crosses the limit is dropped, because
               // substring stops before index i. Example: "..." is 9 wide, fitWidth is 30 and each
               // character is 6 wide. After three characters len is 27, the fourth makes it 33, so
               // i = 3 and the result is the first three characters plus "...".
               int len = helperRenderer.stringWidth("...");
               int i = 0;
               for (int end = locStr.length(); i < end; i++)
               {
                  len += helperRenderer.charWidth(locStr.charAt(i));
                  if (len >= fitWidth)
                  {
                     break;
                  }
               }
               String trimmedStr = locStr.substring(0, i);
               locStr = trimmedStr + "...";
            }
         }

         // The bold heading comes from string 12012, followed by a newline and then the name,
         // trimmed or not.
         String displayStr = "<bold>" + ac.getString(12012) + "</bold>" + "\n"
               + locStr;
         trafficName.setEventFilter(this);
         trafficName.setText(displayStr);
         trafficName.setTextSize(8);
         ((DualIconItem) trafficName).setLeftIcon(groundFont);
         trafficName.setPosition(layoutKey, locKey);
         trafficName.setBounds(12, 12, 3, 3);
         trafficName.setRowCount(6);
         trafficName.setDimensions(-1, -1);
      }

      // This routeIcon is a new local; the earlier one exists only inside the hasNoRoute block.
      UiComponent routeIcon = this.uiFactory.createCommand(17134, ac.getString(12013), 4, 1);

      incidentDirectionItem.setIcon(routeIcon, routeIcon.getY());
      // Each of the three rows takes its 117xx position pair with a selected search and its 113xx
      // pair without one.
      if (isSelectedSearch)
      {
         incidentDirectionItem.setPosition(11705, 11701);
      }
      else
      {
         incidentDirectionItem.setPosition(11376, 11373);
      }
      incidentDirectionItem.setFont(groundFont);
      incidentDirectionItem.setDimensions(-1, -1);
      container.addChild(incidentDirectionItem);

      // totalHeight sums measure(false) for every row added. For example, direction 40, button 50,
      // type 40 and name 60 give 190, while with a valid route and no search the sum is just 40 +
      // 40 = 80.
      int totalHeight = incidentDirectionItem.measure(false);

      if (navButton != null)
      {
         if (isSelectedSearch)
         {
            navButton.setPosition(11706, 11702);
         }
         else
         {
            navButton.setPosition(11377, 11374);
         }
         container.addChild(navButton);

         totalHeight += navButton.measure(false);
         // Unlike the other rows, the button's dimensions are set after it has been measured.
         navButton.setDimensions(-1, -1);
      }

      if (isSelectedSearch)
      {
         incidentTypeItem.setPosition(11707, 11703);
      }
      else
      {
         incidentTypeItem.setPosition(11378, 11375);
      }
      incidentTypeItem.setFont(groundFont);
      incidentTypeItem.setDimensions(-1, -1);
      container.addChild(incidentTypeItem);

      totalHeight += incidentTypeItem.measure(false);

      // With a selected search the name text goes above the rows, and the name text's size is
      // added to totalHeight.
      if (isSelectedSearch)
      {
         contentContainer.addChild(trafficName);
         contentContainer.addChild((Component) container);
         totalHeight += trafficName.measure(false);
      }
      else
      {
         contentContainer.addChild((Component) container);
      }

      // The container height is exactly the summed row heights, so adding a row without adding its
      // measure would leave it outside the set height.
      contentContainer.setHeight(totalHeight);
      return contentContainer;
   }
}
