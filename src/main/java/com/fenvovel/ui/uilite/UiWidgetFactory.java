/*
 * Builds popup menus, message boxes, buttons and a preference screen, and formats durations, stop
 * labels and phone numbers for display. The static builders fetch the application's UiFactory on
 * each call. Menu builders that take resource ids resolve them to strings and then pass them to
 * createMenuWithOptions. The singleton instance's methods use the Toolkit and AudioHost fields, so
 * setDependencies must run before createTextItem, createButton, loadPreferenceNode or
 * createSettingsScreen. isVoiceReady and isValidEmail are standalone checks; isVoiceReady keeps
 * its throttle time in a static field.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.preference.PreferenceEntry;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.res.LocaleFormatter;
import com.fenvovel.serverproxy.ServerProxyRegistry;

public final class UiWidgetFactory {
   /**
    * Created on the first getInstance call and kept for the life of the class.
    */
   private static UiWidgetFactory instance;
   private static String EMAIL_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!#$%&'*+-./=?^_{|}~";
   /**
    * Time of the last full check in isVoiceReady; throttled calls leave it unchanged.
    */
   private static long lastVoiceCheckTime;
   /**
    * Both dependencies stay null until setDependencies runs.
    */
   private Toolkit uiFactory;
   private AudioHost audioManager;

   private UiWidgetFactory() {
   }

   public static UiWidgetFactory getInstance() {
      if(instance == null) {
         instance = new UiWidgetFactory();
      }

      return instance;
   }

   /**
    * Popup with a title and filter whose selected index is 3, holding one component with an empty
    * label and id 3, the same id that the four-argument createTitledItem passes as its default
    * command.
    */
   public static MenuItemBox createTitledMenu(String title, EventFilter filter) {
      UiFactory factory = (UiFactory)BaseApplication.getInstance().getWidgetFactory();
      MenuItemBox menu = factory.createPopupWidget(0, title, filter);
      menu.setSelectedIndex(3);
      UiComponent item = factory.createComponent(3, "", 3, 2);
      menu.setItem(item);
      return menu;
   }

   /**
    * The default command is added first with an empty label, then one option per index in
    * commandIds whose label is non-null, so commandIds {5, 6} with labels {"A", null} adds only
    * "A". The loop runs over commandIds, so labels must be at least as long. A null array on
    * either side leaves only the default item.
    */
   public static MenuItemBox createMenuWithOptions(String title, int[] commandIds, String[] labels, int defaultCommandId, EventFilter filter) {
      UiFactory factory = (UiFactory)BaseApplication.getInstance().getWidgetFactory();
      UiComponent defaultItem = factory.createComponent(defaultCommandId, "", 3, 2);
      MenuItemBox menu = factory.createPopupWidget(0, title, filter);
      menu.setItem(defaultItem);
      if(commandIds != null && labels != null) {
         for(int i = 0; i < commandIds.length; ++i) {
            if(labels[i] != null) {
               UiComponent option = factory.createComponent(commandIds[i], labels[i], 7, 1);
               menu.setLabelledItem(option.getTitle(), option);
            }
         }
      }

      return menu;
   }

   /**
    * Renders milliseconds as hours and minutes, dropping seconds: 3725000 ms is 3725 s, 62 min, so
    * 1 h and 2 min, giving "1 hour 2 minutes" with units "hour" and "minute". The suffix "s" is
    * appended for plurals.
    */
   public static String formatDuration(long millis, String hourUnit, String minuteUnit) {
      // Integer division drops the sub-second remainder, and under 60 s both parts stay 0.
      int seconds = (int)(millis / 1000L);
      int minutes;
      int hours;
      if(seconds >= 60) {
         minutes = seconds / 60;
         if(minutes >= 60) {
            hours = minutes / 60;
            // Keeps the remainder after whole hours: 125 minutes gives 2 hours and 5 minutes.
            minutes = Math.max(0, minutes - hours * 60);
         } else {
            hours = 0;
         }

         // Beyond a day only the hours are shown
         if(hours > 24) {
            // Above 24 hours the minutes are dropped: 30 h 10 min prints "30 hours"; exactly 24 h
            // still reaches the hours-and-minutes form below.
            String hourLabel;
            if(hours > 1) {
               hourLabel = hourUnit + "s";
            } else {
               hourLabel = hourUnit;
            }

            return hours + " " + hourLabel;
         }
      } else {
         minutes = 0;
         hours = 0;
      }

      // Under an hour only minutes are shown; exactly 1 is singular, and 0 is plural, so 59 s
      // prints "0 minutes".
      if(hours <= 0) {
         String minuteLabel;
         if(minutes <= 1 && minutes != 0) {
            minuteLabel = minuteUnit;
         } else {
            minuteLabel = minuteUnit + "s";
         }

         return minutes + " " + minuteLabel;
      }

      String hourLabel;
      if(hours > 1) {
         hourLabel = hourUnit + "s";
      } else {
         hourLabel = hourUnit;
      }

      String minutePart;
      // Whole hours print without a minute part: 2 h 0 min gives "2 hours".
      if(minutes <= 0) {
         minutePart = "";
      } else {
         minutePart = " " + minutes + " " + minuteUnit + (minutes == 1 ? "" : "s");
      }

      return "" + hours + " " + hourLabel + minutePart;
   }

   /**
    * A null stop or a stop of kind 6 gets resource string 1038. Otherwise the city is used, or the
    * name when the city is empty, then ", address, code" when both are non-empty. For example,
    * "Springfield" with "1 Main St" and "12345" gives "Springfield, 1 Main St, 12345". Coordinates
    * are the last fallback.
    */
   public static String formatStopLabel(Stop stop) {
      ResourceStore resources = BaseApplication.getInstance().getResourceStore();
      String label;
      if(stop != null && stop.getKind() != 6) {
         String place = stop.getCity();
         if(place == null || place.length() == 0) {
            place = stop.getName();
         }

         if(place != null && place.length() > 0) {
            label = "" + place;
         } else {
            label = "";
         }

         // An address without a code, or a code without an address, adds nothing.
         if(stop.getAddress() != null && stop.getAddress().length() != 0 && stop.getCode() != null && stop.getCode().length() != 0) {
            StringBuilder builder = (new StringBuilder()).append(label);
            String separator;
            if(label.length() > 0) {
               separator = ", ";
            } else {
               separator = "";
            }

            label = builder.append(separator).append(stop.getAddress()).append(", ").append(stop.getCode()).toString();
         }

         // Fall back to the coordinates, shown with five decimal places
         if(label.length() == 0 || label.trim().equalsIgnoreCase(",")) {
            // For example, order 3739512 gives "37.39512" and 123 gives "0.00123".
            String lat = LocaleFormatter.formatCoordinate(stop.getLatitude());
            String lon = LocaleFormatter.formatCoordinate(stop.getLongitude());
            String latLabel = resources.getString(2025);
            if(latLabel == null || latLabel.length() == 0) {
               latLabel = "Lat";
            }

            String lonLabel = resources.getString(2026);
            if(lonLabel == null || lonLabel.length() == 0) {
               lonLabel = "Lon";
            }

            // Yields, for example, "Lat 37.39512,Lon -122.08500", with no space after the comma.
            // The labels fall back to "Lat" and "Lon" when the resources give none.
            label = latLabel + " " + lat + "," + lonLabel + " " + lon;
         }
      } else {
         label = resources.getString(1038);
      }

      return label;
   }

   /**
    * Turns entry's priority bitmask into one flag per name, lowest bit first: mask 5 with three
    * names gives {true, false, true}. Only indexes 0 to 30 can be true, because at index 31 the
    * bit is the sign bit and the AND result is negative, and from index 32 the bit has shifted out
    * to 0.
    */
   public static boolean[] decodeFlags(PreferenceEntry entry) {
      boolean[] flags = new boolean[entry.getNames().length];
      if(entry != null) {
         int mask = entry.getPriority();
         int bit = 1;

         for(int i = 0; i < flags.length; ++i) {
            if((mask & bit) > 0) {
               flags[i] = true;
            } else {
               flags[i] = false;
            }

            bit <<= 1;
         }
      }

      return flags;
   }

   /**
    * Title and message come from resource store 1. A messageId or buttonId of -1 skips that part,
    * and a negative defaultIndex becomes 0. The button is a component with id buttonId and the
    * text "OK2".
    */
   public static SelectableItem createMessageBox(int titleId, int messageId, int buttonId, int defaultIndex, EventFilter filter) {
      UiFactory factory = (UiFactory)BaseApplication.getInstance().getWidgetFactory();
      ResourceStore resources = ResourceManager.getInstance().getResource(1);
      SelectableItem box = factory.createMenuWidget(0, resources.getString(titleId), filter);
      if(messageId != -1) {
         String message = resources.getString(messageId);
         box.setName(message);
      }

      int index;
      if(defaultIndex < 0) {
         index = 0;
      } else {
         index = defaultIndex;
      }

      box.setSelectedIndex(index);
      if(buttonId != -1) {
         UiComponent button = factory.createComponent(buttonId, "OK2", 3, 2);
         box.setItem(button);
      }

      return box;
   }

   /**
    * Numbers longer than six characters become "(xxx) xxx-rest", so "5551234567" gives "(555)
    * 123-4567". Six or fewer characters come back unchanged, and a null number throws a
    * NullPointerException.
    */
   public static String formatPhoneNumber(String number) {
      if(number.length() > 6) {
         number = "(" + number.substring(0, 3) + ") " + number.substring(3, 6) + "-" + number.substring(6);
      }

      return number;
   }

   /**
    * Within 2000 ms of the last full check this returns false without looking at any state, so a
    * caller polling faster than every two seconds sees false on the calls in between even when
    * voice would be ready.
    */
   public static boolean isVoiceReady() {
      boolean ready;
      // Checks are throttled to one every two seconds
      if(System.currentTimeMillis() - lastVoiceCheckTime < 2000L) {
         ready = false;
      } else {
         lastVoiceCheckTime = System.currentTimeMillis();
         boolean audioEnabled = DisplayNameFormatter.isAudioEnabled();
         int mode = ServerProxyRegistry.getInstance().getAddress().getMode();
         String dsrSetting = ServerProxyRegistry.getInstance().getRoute().getSetting("DSR");
         AppSettings.getInstance();
         BaseApplication.getInstance();
         // Ready only when all of these hold: not an UnMaps user, audio enabled, navigation not
         // running, browser flow suspended, not recording, not tracing, address mode 14 or 10, and
         // route setting "DSR" equal to "1".
         if(!BaseApplication.isUnMapsUser() && audioEnabled && !BaseApplication.getInstance().getNavState().isRunning() && BrowserFlow.getInstance().isSuspended() && !BaseApplication.getInstance().getRecorder().isRecording() && !BaseApplication.getInstance().getTraceSink().isTracing() && (mode == 14 || mode == 10) && "1".equals(dsrSetting)) {
            ready = true;
         } else {
            ready = false;
         }
      }

      return ready;
   }

   /**
    * Each character must occur in EMAIL_CHARS, found by a linear scan, and a '.' may not be first
    * or last. For example, "a.b" passes and ".ab" fails. Empty text passes, and '@' fails because
    * it is not in the set.
    */
   private boolean hasOnlyAllowedChars(String text) {
      boolean allowed = true;

      for(int i = 0; i < text.length(); ++i) {
         char ch = text.charAt(i);
         boolean found = false;

         for(int j = 0; j < EMAIL_CHARS.length(); ++j) {
            if(EMAIL_CHARS.charAt(j) == ch) {
               found = true;
               break;
            }
         }

         if(!found) {
            allowed = false;
            break;
         }

         if((i == 0 || i == text.length() - 1) && ch == 46) {
            allowed = false;
            break;
         }
      }

      return allowed;
   }

   /**
    * Reads the bytes at "/global/<name>/modules/preference.client.node" and decodes them from
    * offset 0 with the AudioHost's buffer factory.
    */
   public final DataBuffer loadPreferenceNode(String name) {
      byte[] data = DisplayNameFormatter.readBytes("/global/" + name + "/modules/preference.client.node");
      return this.audioManager.getBufferFactory().decodeBuffer(data, 0);
   }

   /**
    * Images are set only when both ids are non-negative. The closing one-argument setPosition(1)
    * picks layout 1, the stacked icon-first arrangement described on BoundedItem.setLayout.
    */
   public final BoundedItem createTextItem(int id, String title, int imageId, int focusedImageId, int left, int top) {
      ResourceStore resources = this.uiFactory.getResources();
      BoundedItem item = ((UiFactory)this.uiFactory).createTitledWidget(id, title);
      item.setIndex(1);
      item.setPosition(left, top);
      item.setViewEnabled(true);
      if(imageId >= 0 && focusedImageId >= 0) {
         Display2 image = this.uiFactory.createDisplay(imageId, 0, resources);
         Display2 focusedImage = this.uiFactory.createDisplay(focusedImageId, 0, resources);
         item.setBounds(image, focusedImage);
      }

      item.setPosition(1);
      return item;
   }

   /**
    * A button of the given preferred size (-1 for its own) over a normal and a focused background
    * image.
    */
   public final BoundedItem createButton(int id, String text, int width, int height, int imageId, int focusedImageId) {
      // Left and top of -1 are passed because the button's place comes from its container.
      BoundedItem item = createTextItem(id, text, imageId, focusedImageId, -1, -1);
      item.setPreferredSize(width, height);
      return item;
   }

   /**
    * Every id-based builder resolves its strings from resource store 1.
    */
   public final MenuItemBox createTitledItemById(int titleId, int commandId, int labelId, int defaultCommandId, EventFilter filter) {
      return this.createTitledItem(ResourceManager.getInstance().getResource(1).getString(titleId), commandId, labelId, defaultCommandId, filter);
   }

   public final MenuItemBox createTitledItemById(int titleId, int commandId, int labelId, EventFilter filter) {
      return this.createTitledItem(ResourceManager.getInstance().getResource(1).getString(titleId), commandId, labelId, 3, filter);
   }

   public final MenuItemBox createMenuItemsById(int titleId, int[] commandIds, int[] labelIds, int defaultCommandId, EventFilter filter) {
      return this.createMenuItems(ResourceManager.getInstance().getResource(1).getString(titleId), commandIds, labelIds, defaultCommandId, filter);
   }

   public final MenuItemBox createTitledItem(String title, int commandId, int labelId, int defaultCommandId, EventFilter filter) {
      return this.createMenuItems(title, new int[]{commandId}, new int[]{labelId}, defaultCommandId, filter);
   }

   public final MenuItemBox createTitledItem(String title, int commandId, int labelId, EventFilter filter) {
      return this.createTitledItem(title, commandId, labelId, 3, filter);
   }

   /**
    * A null labelIds adds only the default item. A label id that resolves to null is skipped in
    * createMenuWithOptions, since that method drops null labels.
    */
   public final MenuItemBox createMenuItems(String title, int[] commandIds, int[] labelIds, int defaultCommandId, EventFilter filter) {
      String[] labels = null;
      if(labelIds != null) {
         labels = new String[labelIds.length];
         ResourceStore resources = ResourceManager.getInstance().getResource(1);

         for(int i = 0; i < labelIds.length; ++i) {
            labels[i] = resources.getString(labelIds[i]);
         }
      }

      return createMenuWithOptions(title, commandIds, labels, defaultCommandId, filter);
   }

   public final void setDependencies(AudioHost audioHost, Toolkit toolkit) {
      this.audioManager = audioHost;
      this.uiFactory = toolkit;
   }

   /**
    * Builds a screen with a header link, then a tree with one toggle per name in traffic
    * preference 15 (read, then cleared). Each toggle starts checked according to the matching bit
    * from decodeFlags. Below the tree come labels, a spacer, a button and a one-pixel divider.
    */
   public final Model createSettingsScreen() {
      UiFactory factory = (UiFactory)this.uiFactory;
      ResourceStore resources = this.audioManager.getResourceCacheBase();
      ScrollableText screen = factory.createCheckWidget(0, true);
      NamedItem header = factory.createLinkWidget(0, resources.getString(10100));
      screen.getRoot().add(header);
      Container container = screen.getCurrent();
      Tree tree = factory.createTreeWidget(10, false, false);
      PreferenceEntry entry = ServerProxyRegistry.getInstance().getTraffic().getPreference(15);
      TextRenderer renderer = factory.createRenderer(8);
      if(entry != null) {
         ServerProxyRegistry.getInstance().getTraffic().clearPreference(15);
         String[] names = entry.getNames();
         int[] values = entry.getValues();
         boolean[] flags = decodeFlags(entry);
         int shown = 0;

         for(int i = 0; i < names.length; ++i) {
            AppSettings.getInstance();
            BaseApplication.getInstance();
            // Only UnMaps users lose rows, and only rows whose value is 4. Names beyond the end of
            // values are always shown.
            if(!BaseApplication.isUnMapsUser() || i >= values.length || values[i] != 4) {
               EditableItem toggle = factory.createToggleWidget(i, names[i], flags[i]);
               ((Component)toggle).setPosition(3, 4);
               ((Component)toggle).setBorderStyle(renderer);
               tree.addNode(toggle);
               ++shown;
            }
         }

         Display2 rowImage = factory.createDisplay(3, 0, resources);
         int count = shown;
         // The height covers only the rows actually shown: three names with one skipped and a row
         // image 40 high give 80.
         tree.setHeight(rowImage.getHeight() * count);
      }

      container.addChild(tree);
      UiComponent topLabel = factory.createComponent(2, resources.getString(6), 2, 2);
      container.setItemAt(topLabel, topLabel.getY());
      Component spacer = factory.createSimpleWidget(0);
      spacer.setX(30);
      container.addChild(spacer);
      BoundedItem button = factory.createTitledWidget(1, resources.getString(39));
      button.setIndex(3);
      button.setLookAndFeel(((LnfFactory)factory.getLnfFactory()).createSpacedLnf(-1, factory));
      button.setBorderStyle(factory.createRenderer(7));
      button.setPosition(10849, 10848);
      Display2 buttonImage = factory.createDisplay(button.getPreferredHeight(false), 0, factory.getResources());
      button.setX(buttonImage.getHeight());
      button.setHeight(buttonImage.getWidth());
      container.addChild(button);
      container.setLayoutMode(1);
      Component divider = factory.createSimpleWidget(0);
      divider.setExplicitWidth(1);
      divider.setHeight(1);
      divider.setMargin(80);
      divider.setX(80);
      container.addChild(divider);
      UiComponent bottomLabel = factory.createComponent(1, resources.getString(39), 2, 0);
      container.setItemAt(bottomLabel, bottomLabel.getY());
      return screen;
   }

   // An empty address counts as valid
   public final boolean isValidEmail(String address) {
      boolean valid = true;
      if(address == null || address.length() == 0) {
         valid = true;
      } else {
         int atIndex = address.indexOf(64);
         int length = address.length();
         if(atIndex <= 0 || atIndex == length - 1) {
            valid = false;
         } else {
            int dotIndex = address.lastIndexOf(46);
            // Since lastIndexOf is used, a dot only before the '@', as in "a.b@c", fails.
            if(dotIndex <= 0 || dotIndex <= atIndex || dotIndex == atIndex + 1 || dotIndex == length - 1) {
               valid = false;
            } else {
               String localPart = address.substring(0, atIndex);
               String domain = address.substring(atIndex + 1);
               if(domain.length() == 0 || !this.hasOnlyAllowedChars(localPart)) {
                  valid = false;
               } else if(!this.hasOnlyAllowedChars(domain)) {
                  valid = false;
               }
            }
         }
      }

      return valid;
   }

   /*
    * The names the screens use for the builders above.
    */
   public static MenuItemBox createOptionsPopup(String title, int[] commandIds, String[] labels, int defaultCommandId, EventFilter filter) {
      return createMenuWithOptions(title, commandIds, labels, defaultCommandId, filter);
   }

   public static String describeStop(Stop stop) {
      return formatStopLabel(stop);
   }

   public static MenuItemBox createDialog(String title, EventFilter filter) {
      return createTitledMenu(title, filter);
   }

   public static MenuItemBox createBubble(String title, EventFilter filter) {
      return createTitledMenu(title, filter);
   }

   public final MenuItemBox createDialog(int titleId, int commandId, int labelId, EventFilter filter) {
      return createTitledItemById(titleId, commandId, labelId, filter);
   }

   /**
    * The screen of preference toggles (a multiple choice).
    */
   public final Model createMultiSelectScreen() {
      return createSettingsScreen();
   }

   public final MenuItemBox createMenuItemBox(String title, int commandId, int labelId, EventFilter filter) {
      return createTitledItem(title, commandId, labelId, filter);
   }
}
