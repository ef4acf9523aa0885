/*
 * Builds an empty component group as a browser view, aligned and made opaque from flags in the
 * data buffer, and attaches a menu when the data carries one. A group that can take audio
 * callbacks is registered with DsrManager as the level listener. Every property goes to the shared
 * handler, and onActivate adds the menu commands.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.ComponentGroup;
import com.fenvovel.module.audio.AudioCallback;
import com.fenvovel.module.audio.dsr.DsrManager;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public final class BrowserTextWidget extends BaseBrowserView {
   @Override
   public final void setProperty(String key, Object value) {
      BrowserUiUtils.setProperty((Component) this.key, key, value);
   }

   @Override
   public final boolean loadData(DataBuffer data) {
      return false;
   }

   @Override
   public final boolean createFromData(DataBuffer data, UiContext context, UiProvider provider) {
      if (data != null && context != null && context.getCurrent() != null) {
         UiFactory factory = (UiFactory) context.getCurrent();
         // Long 6 holds the alignment flags, mapped as in the progress widget: flags 36 give 8 |
         // 32 = 40, and flags 0 give 4 | 16 = 20.
         int flags = (int) data.readLong(6);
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

         ComponentGroup group = factory.createGroup(0);
         group.setIndex(style);
         // Bit 4 of long 5 makes the group opaque.
         group.setOpaque((data.readLong(5) & 4L) != 0L);
         this.componentName = data.readString(0);
         this.key = group;
         if (group instanceof AudioCallback) {
            // Only groups of this type are registered for level updates.
            DsrManager.getInstance().setLevelListener((AudioCallback) group);
         }

         // If the bounds cannot be applied, no menu is built and creation fails.
         if (BrowserUiUtils.applyBounds(data, this)) {
            if (data.getChildCount() > 0) {
               for (int index = 0; index < data.getChildCount(); index++) {
                  DataBuffer child = data.getChild(index);
                  // The first child whose first long is 900 supplies the menu items.
                  if ((int) child.readLong(0) == 900) {
                     Vector items = buildMenuItems(provider, child);
                     this.populate(items, context);
                     this.childList = items;
                     break;
                  }
               }
            }

            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   @Override
   public final void onActivate() {
      // Menu commands are added only when a menu was built.
      if (this.childList != null) {
         ((Component) this.key).setDepth(0);
         ((Component) this.key).setDepth(1);
         ((Component) this.key).setDepth(4);
         BrowserUiUtils.addMenuCommands((Component) this.key, this.childList, this.context);
      }
   }

   @Override
   protected final void refresh() {
      ((Component) this.key).invalidateAll();
   }
}
