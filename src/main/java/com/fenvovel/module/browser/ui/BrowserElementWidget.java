/*
 * Wraps a header text component as a browser element that shows text over a pair of clicked and
 * unclicked images and can carry a menu. createFromData builds the component from the data buffer.
 * Images already in the context are applied at once; the others are recorded either as "$"
 * variables or as pending bindings. setProperty later changes focusability, menu item enabling,
 * images, text, colors, font size and text wrapping. The two image fields let either image be
 * replaced while the other is kept, and onActivate attaches the menu built at creation.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.MenuItem2;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.ThemeColors;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public final class BrowserElementWidget extends BaseBrowserView {
   /**
    * Property keys are compared ignoring case.
    */
   private static String imageClickKey = "imageclick";
   private static String imageUnclickKey = "imageunclick";
   private static String textKey = "text";
   private static String focusableKey = "isFocusable";
   /**
    * Splits a menu entry such as "2$0" into its item index and enabled flag.
    */
   private static String valueSeparator = "$";
   private static String fontColorKey = "fontColor";
   private static String focusFontColorKey = "focusFontColor";
   private static String textWrapKey = "textwrap";
   /**
    * Cached images, passed together to setImages whenever either one is resolved from the context.
    */
   private Display2 clickImage;
   private Display2 unclickImage;

   @Override
   public final void setProperty(String key, Object value) {
      // Until createFromData has set the component, every property is dropped.
      if (this.key != null) {
         if (key.equalsIgnoreCase(focusableKey)) {
            if (value instanceof Long) {
               // Long values other than 0 and 1, and strings other than true, false, 1 and 0,
               // leave focusability unchanged.
               if (((Long) value).longValue() == 0L) {
                  ((Component) this.key).setFocusable2(false);
               } else if (((Long) value).longValue() == 1L) {
                  ((Component) this.key).setFocusable2(true);
               }
            } else if (value instanceof String) {
               if (!"true".equalsIgnoreCase((String) value) && !"1".equalsIgnoreCase((String) value)) {
                  if ("false".equalsIgnoreCase((String) value) || "0".equalsIgnoreCase((String) value)) {
                     ((Component) this.key).setFocusable2(false);
                  }
               } else {
                  ((Component) this.key).setFocusable2(true);
               }
            }
         } else if (key.equalsIgnoreCase(Widget.KEY_MENUREF_VALID) && value instanceof String) {
            // value is "<menu item index>$<enabled flag>"
            String entry = (String) value;
            String indexText = entry.substring(0, entry.indexOf(valueSeparator));
            String flagText = entry.substring(entry.indexOf(valueSeparator) + 1);
            // "2$0" disables item 2 and "2$1" enables it, since any nonzero flag enables. An index
            // past the end of the list is ignored. A value without "$" or with non-digits throws
            // from substring or parseInt.
            int index = Integer.parseInt(indexText);
            int flag = Integer.parseInt(flagText);
            if (this.childList != null && this.childList.size() > index) {
               MenuItem2 item = (MenuItem2) this.childList.elementAt(index);
               if (item != null) {
                  item.enabled = flag != 0;
               }
            }
         } else if (key.equalsIgnoreCase(imageClickKey) && value instanceof Display2) {
            // A ready image replaces only the clicked one; the unclicked image is read back from
            // the component so it is kept.
            this.clickImage = (Display2) value;
            ((Component) this.key).setImages(this.clickImage, ((Component) this.key).getImage(false));
         } else {
            // A plain name is looked up in the context. If found, both cached images are applied;
            // if not, the name is bound so it can be filled in later. Both paths return early,
            // which skips the variable resolution at the end.
            if (key.equalsIgnoreCase(imageClickKey) && value instanceof String && !((String) value).startsWith("$")) {
               Display2 image = (Display2) this.context.getValue((String) value);
               if (image != null) {
                  this.clickImage = image;
                  ((TextComponent) this.key).setImages(this.clickImage, this.unclickImage);
                  return;
               }

               this.bindProperty(imageClickKey, (String) value);
               return;
            }

            // Mirrors the clicked-image case, keeping the component's current clicked image.
            if (key.equalsIgnoreCase(imageUnclickKey) && value instanceof Display2) {
               this.unclickImage = (Display2) value;
               ((Component) this.key).setImages(((Component) this.key).getImage(true), this.unclickImage);
            } else {
               // Same lookup-or-bind path as for the clicked image, with the same early returns.
               if (key.equalsIgnoreCase(imageUnclickKey) && value instanceof String && !((String) value).startsWith("$")) {
                  Display2 image = (Display2) this.context.getValue((String) value);
                  if (image != null) {
                     this.unclickImage = image;
                     ((TextComponent) this.key).setImages(this.clickImage, this.unclickImage);
                     return;
                  }

                  this.bindProperty(imageUnclickKey, (String) value);
                  return;
               }

               if (key.equalsIgnoreCase(textKey) && value instanceof String) {
                  // Text passes through localize before display, and invalidateAll makes the
                  // component redraw.
                  String text = this.localize((String) value);
                  ((TextComponent) this.key).setText(text);
                  ((TextComponent) this.key).invalidateAll();
               } else if (key.equalsIgnoreCase(fontColorKey)) {
                  // Here getPreferredWidth(true) and getPreferredWidth(false) supply the focus and
                  // normal colors, and only the normal one is replaced.
                  int focusColor = ((Component) this.key).getPreferredWidth(true);
                  int normalColor = ((Component) this.key).getPreferredWidth(false);
                  // A Long is used as is, while a String goes through parseColor, where
                  // Integer.MIN_VALUE means it could not be read. An unreadable string or any
                  // other type keeps the old normal color.
                  int color = value instanceof Long ? (int) ((Long) value).longValue() : normalColor;
                  if (value instanceof String) {
                     int parsed = BrowserUiUtils.parseColor((String) value);
                     if (parsed != Integer.MIN_VALUE) {
                        color = parsed;
                     }
                  }

                  ((Component) this.key).setLocationAt(focusColor, color);
               } else if (key.equalsIgnoreCase(Widget.KEY_FONT_SIZE) && value instanceof String) {
                  TextRenderer font = ((Component) this.key).getFont();
                  int sizeOffset = Integer.parseInt((String) value);
                  // The string is an offset from ElementFactory.defaultStyle, so "2" gives
                  // defaultStyle plus 2 and "-1" gives one less. The current font's getHeight,
                  // with bit 8 added, is used as the style.
                  int size = ElementFactory.defaultStyle + sizeOffset;
                  int style = font.getHeight() | 8;
                  TextRenderer newFont = ((Toolkit) this.context.getCurrent()).createRendererSized(style, size);
                  ((Component) this.key).setFont(newFont);
               } else if (key.equalsIgnoreCase(focusFontColorKey)) {
                  // Same rules as fontColor, but only the focus color changes and the normal one
                  // is kept.
                  int focusColor = ((Component) this.key).getPreferredWidth(true);
                  int normalColor = ((Component) this.key).getPreferredWidth(false);
                  if (value instanceof Long) {
                     focusColor = (int) ((Long) value).longValue();
                  }

                  if (value instanceof String) {
                     int parsed = BrowserUiUtils.parseColor((String) value);
                     if (parsed != Integer.MIN_VALUE) {
                        focusColor = parsed;
                     }
                  }

                  ((Component) this.key).setLocationAt(focusColor, normalColor);
               } else if (key.equalsIgnoreCase(textWrapKey)) {
                  if (value instanceof String) {
                     // Only string values are taken, and the parsed number goes straight to
                     // setTextSize.
                     int textSize = Integer.parseInt((String) value);
                     ((TextComponent) this.key).setTextSize(textSize);
                  }
               } else {
                  BrowserUiUtils.setProperty((Component) this.key, key, value);
               }
            }
         }

         // After a key has been handled, a matching variable is resolved for the clicked image, or
         // else for the unclicked one.
         if (!this.resolveVariable(imageClickKey, key, value)) {
            this.resolveVariable(imageUnclickKey, key, value);
         }
      }
   }

   @Override
   public final boolean loadData(DataBuffer data) {
      return false;
   }

   @Override
   public final boolean createFromData(DataBuffer data, UiContext context, UiProvider provider) {
      // The context is stored first because setProperty and onActivate use it later.
      this.context = context;
      UiFactory factory = (UiFactory) context.getCurrent();
      // String 1 is the label, localized; a null result becomes an empty label.
      String label = this.localize(data.readString(1));
      this.key = factory.createHeaderWidget(0, label == null ? "" : label);
      if (data != null && context != null && context.getCurrent() != null) {
         TextComponent textView;
         if (this.key instanceof TextComponent) {
            textView = (TextComponent) this.key;
            // Theme text and shadow colors are set through setLocationAt, the same call
            // setProperty uses for font colors.
            textView.setLocationAt(ThemeColors.textColor, ThemeColors.shadowColor);
            textView.setBounds(2, 2, 2, 2);
         } else {
            textView = null;
         }

         textView.setIndex(3);
         // a leading "$" names a variable that is resolved later
         String clickRef = data.readString(3);
         // For "$img", the name img is recorded under imageclick; otherwise the named image is
         // looked up in the context and bound if it is absent.
         if (clickRef.startsWith("$")) {
            String variable = clickRef.substring(1);
            this.variables.put(imageClickKey, variable);
         } else {
            this.clickImage = (Display2) context.getValue(clickRef);
            if (this.clickImage == null) {
               this.bindProperty(imageClickKey, clickRef);
            }
         }

         // String 2 holds the unclicked image reference and is handled the same way as string 3.
         String unclickRef = data.readString(2);
         if (unclickRef.startsWith("$")) {
            String variable = unclickRef.substring(1);
            this.variables.put(imageUnclickKey, variable);
         } else {
            this.unclickImage = (Display2) context.getValue(unclickRef);
            if (this.unclickImage == null) {
               this.bindProperty(imageUnclickKey, unclickRef);
            }
         }

         // Either image may still be null at this point if it is waiting on a variable or binding.
         textView.setImages(this.clickImage, this.unclickImage);
         textView.setViewEnabled(true);
         textView.setFont(BrowserUiUtils.createSoftKey(data, (Toolkit) context.getCurrent(), 6));
         // The result of applyBounds is not checked here, unlike in the text widget.
         BrowserUiUtils.applyBounds(data, this);
         if (data.getChildCount() > 0) {
            // Only the first child whose first long is 900 becomes the menu; any later ones are
            // skipped.
            for (int index = 0; index < data.getChildCount(); index++) {
               DataBuffer child = data.getChild(index);
               if ((int) child.readLong(0) == 900) {
                  Vector items = buildMenuItems(provider, child);
                  this.populate(items, context);
                  this.childList = items;
                  break;
               }
            }
         }

         // Succeeds when the factory produced a component.
         return this.key != null;
      } else {
         return false;
      }
   }

   @Override
   public final Object getProperty(String key) {
      Object result = null;
      if (key != null) {
         if (key.equalsIgnoreCase(textKey)) {
            // The text key returns the label as displayed, which is the value after localization.
            result = ((TextComponent) this.key).getLabel();
         } else {
            result = super.getProperty(key);
         }
      }

      return result;
   }

   @Override
   public final void onActivate() {
      // Without menu items there is nothing to attach; the three setDepth calls come before the
      // commands are added.
      if (this.childList != null) {
         ((Component) this.key).setDepth(0);
         ((Component) this.key).setDepth(1);
         ((Component) this.key).setDepth(4);
         BrowserUiUtils.addMenuCommands((Component) this.key, this.childList, this.context);
      }
   }
}
