/*
 * Builds a slider styled as a progress bar, aligned from flag bits in the data buffer, and updates
 * it through two properties. The percentage property sets the slider range against a fixed 100,
 * Listener installs an event filter, and any other key goes to the shared property handler.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Slider;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public final class BrowserProgressWidget extends BaseBrowserView {
   private static String percentageKey = "percentage";
   private static String listenerKey = "Listener";
   private Slider progressBar;

   @Override
   public final void setProperty(String key, Object value) {
      if (key != null) {
         if (key.equalsIgnoreCase(percentageKey)) {
            // The value must be a Long; for 40, the range becomes (40, 100).
            this.progressBar.setRange((int) ((Long) value).longValue(), 100);
         } else if (key.equalsIgnoreCase(listenerKey)) {
            this.progressBar.setEventFilter((EventFilter) value);
         } else {
            BrowserUiUtils.setProperty((Component) this.key, key, value);
         }
      }
   }

   @Override
   public final boolean loadData(DataBuffer data) {
      return false;
   }

   @Override
   protected final void refresh() {
      ((Component) this.key).invalidateAll();
   }

   /**
    * Items are ignored because this widget has no menu.
    */
   @Override
   public final void populate(Vector items, UiContext context) {
   }

   @Override
   public final void reset() {
      super.reset();
      // createFromData must run again before percentage or Listener can be set.
      this.progressBar = null;
   }

   @Override
   public final boolean createFromData(DataBuffer data, UiContext context, UiProvider provider) {
      if (data != null && context != null && context.getCurrent() != null) {
         UiFactory factory = (UiFactory) context.getCurrent();
         // Long 7 holds the alignment flags, where bit 4 takes precedence over bit 2 and bit 32
         // over bit 16. Flags 6 give 8 | 16 = 24, and flags 18 give 1 | 2 = 3.
         int flags = (int) data.readLong(7);
         // horizontal alignment
         int alignment;
         if ((flags & 4) != 0) {
            alignment = 8;
         } else if ((flags & 2) != 0) {
            alignment = 1;
         } else {
            alignment = 4;
         }

         // vertical alignment
         int style;
         if ((flags & 32) != 0) {
            style = alignment | 32;
         } else if ((flags & 16) != 0) {
            style = alignment | 2;
         } else {
            style = alignment | 16;
         }

         this.progressBar = factory.createSlider(0);
         LookAndFeel look = ((LnfFactory) factory.getLookFactory()).createProgressLook(factory);
         this.progressBar.setLookAndFeel(look);
         this.progressBar.setIndex(style);
         // The slider becomes the view's component, so the shared property handling and refresh
         // act on it.
         this.key = this.progressBar;
         // Success depends on applying the bounds read from the data.
         return BrowserUiUtils.applyBounds(data, this);
      } else {
         return false;
      }
   }
}
