package com.fenvovel.module.browser.android;

import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.module.browser.ui.FrameNode;
import com.fenvovel.ui.uilite.UiScreen;

public class AndroidBrowserFramework extends BrowserCore
{
   private static BrowserCore instance;

   /**
    * Creation happens under the class lock, so concurrent first calls share one framework
    * instance.
    */
   public static BrowserCore getInstance()
   {
      synchronized (AndroidBrowserFramework.class)
      {
         if (instance == null)
         {
            instance = new AndroidBrowserFramework();
         }
      }
      return instance;
   }

   @Override
   protected final void attachPage(Page page)
   {
      // Every page must be a FrameNode whose content frame is a UiScreen, or these casts throw.
      Model now = ((FrameNode) page).getContentFrame();
      View android = ((UiScreen) now).getPanelView();
      View comp = null;
      // find the deepest focused view so its focus can be restored afterwards
      if (android.hasFocus() && android instanceof ViewGroup)
      {
         comp = android;
         // Descends through focused children. The loop ends on a leaf view, or on a group that
         // has no focused child.
         while (comp instanceof ViewGroup && ((ViewGroup) comp).getFocusedChild() != null)
         {
            comp = ((ViewGroup) comp).getFocusedChild();
         }
      }
      syncPageSize(page);
      page.loadData(uiManager);
      if (comp != null)
      {
         // Focus is not restored here. A new thread posts the request to the UI dispatcher
         // instead.
         new Thread(new FocusRunnable(this, comp)).start();
      }
   }
}
