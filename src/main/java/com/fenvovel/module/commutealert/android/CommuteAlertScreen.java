/*
 * Builds the commute alert view as a Model. It reads the alert name, increment, delay, snooze and
 * maximum severity from the page context. It then fills a column with a bold title row, a detail
 * row (count text, an optional traffic icon and delay text) and a row of three titled items, and
 * adds a footer label last. Display strings come from the resource store by number and are joined
 * with the context values, with bold markup around the highlighted parts.
 */
package com.fenvovel.module.commutealert.android;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.commutealert.CommuteAlertPage;
import com.fenvovel.module.nav.traffic.TrafficIconCache;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.ValueEditor;
import com.fenvovel.ui.uilite.UiFactory;

public final class CommuteAlertScreen extends CommuteAlertPage {
   public CommuteAlertScreen(AudioHost audioHost, Toolkit toolkit) {
      super(audioHost, toolkit);
   }

   @Override
   protected final Model createAlertView() {
      // Both casts are preconditions: uiContainer must be a UiFactory and its look-and-feel
      // factory an LnfFactory, or a ClassCastException ends the build.
      UiFactory uiFactory = (UiFactory)this.uiContainer;
      LnfFactory lnfFactory = (LnfFactory)uiFactory.getLnfFactory();
      ResourceStore resourceStore = this.audioSession.getResourceCacheBase();
      Model root = uiFactory.createCheckWidget(0, true);
      String titleText = resourceStore.getString(11001);
      root.getRoot().add(uiFactory.createLinkWidget(0, titleText));
      // The context values are used unchecked: a null string is joined in as the text "null", and
      // the two ints read through getIntOrMinusOne go as they are into the count text and the icon
      // lookup.
      String alertName = this.context.getString(alertNameKey);
      int increment = this.context.getIntOrMinusOne(incrementKey);
      String delay = this.context.getString(delayKey);
      String snooze = this.context.getString(snoozeKey);
      int maxSeverity = this.context.getIntOrMinusOne(maxSeverityKey);
      // For an alert named Home this gives resource 11002, a space, Home in bold, a space and
      // resource 11003.
      String titleLine = resourceStore.getString(11002) + " " + "<bold>" + alertName + "</bold> " + resourceStore.getString(11003);
      // renderer1 is later passed as the font of each of the three string widgets and renderer2 as
      // their color, and renderer2 also measures the text widths.
      TextRenderer renderer1 = ElementFactory.create(uiFactory, 145);
      TextRenderer renderer2 = ElementFactory.create(uiFactory, 146);
      Container column = uiFactory.createContainer(0);
      column.setIndex(1);
      column.setBorderStyle(uiFactory.createSpacer(2));
      column.setSpacing(5);
      root.getCurrent().setBorderStyle((Component)column);
      Container row = uiFactory.createContainer(0);
      row.setBounds(5, 5, 10, 5);
      row.setIndex(3);
      ValueEditor titleEditor = uiFactory.createStringWidget(0, titleLine);
      titleEditor.setByteValue((byte)1);
      titleEditor.setFont(renderer1);
      titleEditor.setColor(renderer2);
      row.setBorderStyle(titleEditor);
      column.setBorderStyle((Component)row);
      Container detailRow = uiFactory.createContainer(0);
      detailRow.setBorderStyle(uiFactory.createSpacer(1));
      detailRow.setIndex(3);
      detailRow.setSpacing(10);
      // the count, the icon and the delay lie in one line (layout 1), as their widths and the row's height are set
      detailRow.setLayout(uiFactory.createBoxLayout(1));
      String boldSuffix = " " + "<bold>" + resourceStore.getString(11004) + "</bold>";
      ValueEditor countEditor = uiFactory.createStringWidget(0, boldSuffix + " " + increment);
      // The width is measured on the text without the bold markup, so the markup adds nothing; the
      // widget gets that width plus 30 through setHeight, so text measuring 70 gives 100.
      int countWidth = renderer2.stringWidth(" " + resourceStore.getString(11004) + " " + increment);
      countEditor.setFont(renderer1);
      countEditor.setColor(renderer2);
      countEditor.setByteValue((byte)2);
      countEditor.setHeight(countWidth + 30);
      detailRow.setBorderStyle(countEditor);
      TrafficIconCache.getInstance();
      // The icon can be null; then no image widget is added and the row offset below falls back to
      // 30.
      Display2 icon = TrafficIconCache.getTrafficIcon(maxSeverity, false);
      if(icon != null) {
         ImageHolder iconHolder = uiFactory.createImageWidget(0, icon);
         iconHolder.setHeight(icon.getWidth());
         detailRow.setBorderStyle(iconHolder);
      }

      ValueEditor severityEditor = uiFactory.createStringWidget(0, " " + "<bold>" + resourceStore.getString(11005) + "</bold>" + " " + delay);
      // Measured and padded by 30 like the count text, again without the markup.
      int severityWidth = renderer2.stringWidth(" " + resourceStore.getString(11005) + " " + delay);
      severityEditor.setFont(renderer1);
      severityEditor.setColor(renderer2);
      severityEditor.setByteValue((byte)0);
      severityEditor.setHeight(severityWidth + 30);
      detailRow.setBorderStyle(severityEditor);
      // The row's X offset is the icon height plus 10, so a 20-high icon gives 30, the same as the
      // no-icon value.
      if(icon != null) {
         detailRow.setX(icon.getHeight() + 10);
      } else {
         detailRow.setX(30);
      }

      column.setBorderStyle((Component)detailRow);
      // With snooze 10 the hint is resource 60, a space, then an opening parenthesis, 10, a space,
      // resource 11006 and a closing parenthesis.
      String hint = resourceStore.getString(60) + " " + "(" + snooze + " " + resourceStore.getString(11006) + ")";
      uiFactory.createSimpleWidget(-1).setX(10);
      BoundedItem titleItem = uiFactory.createTitledWidget(35101, resourceStore.getString(59));
      titleItem.setLookAndFeel(lnfFactory.createSpacedLnf(-1, uiFactory));
      titleItem.setIndex(3);
      titleItem.setPosition(10890, 10889);
      // The titled items take their height from one measurement of the title item, and Details and
      // the value item its image and width (Snooze, with no image, is as wide as its hint); the
      // value item sits 10 further along.
      Display2 metrics = uiFactory.createSizedWidget(titleItem.getPreferredHeight(false), 0, uiFactory.getResources());
      titleItem.setX(metrics.getHeight());
      titleItem.setHeight(metrics.getWidth());
      // Snooze (35102, the flow's snooze: the alert comes again after the snooze time), with the hint
      BoundedItem snoozeItem = uiFactory.createTitledWidget(35102, hint);
      snoozeItem.setLookAndFeel(lnfFactory.createSpacedLnf(-1, uiFactory));
      snoozeItem.setIndex(3);
      snoozeItem.setX(metrics.getHeight());
      BoundedItem valueItem = uiFactory.createTitledWidget(2, resourceStore.getString(61));
      valueItem.setLookAndFeel(lnfFactory.createSpacedLnf(-1, uiFactory));
      valueItem.setIndex(3);
      valueItem.setPosition(10890, 10889);
      valueItem.setX(metrics.getHeight() + 10);
      valueItem.setHeight(metrics.getWidth());
      // The three items go to itemRow in the order title, snooze, value, with spacing 10, and the
      // row joins the column after the detail row.
      Container itemRow = uiFactory.createContainer(0);
      itemRow.setIndex(1);
      itemRow.setSpacing(10);
      itemRow.setBorderStyle(titleItem);
      itemRow.setBorderStyle(snoozeItem);
      itemRow.setBorderStyle(valueItem);
      column.setIndex(1);
      column.setBorderStyle((Component)itemRow);
      // The footer label shows resource 6 and is set into the root's current part at the position
      // given by its own Y value.
      UiComponent footer = uiFactory.createSizedLabel(2, resourceStore.getString(6), 2, 2);
      root.getCurrent().setItemAt(footer, footer.getY());
      return root;
   }
}
