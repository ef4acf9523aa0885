/*
 * Android browser module with one lazily created instance; it hands out AndroidBrowserController
 * objects as its flow state and as its default delegate.
 */
package com.fenvovel.module.browser.android;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.module.browser.BrowserConstants;
import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.module.browser.BrowserModule;

public final class AndroidBrowser extends BrowserModule implements BrowserConstants
{

   private AndroidBrowser(FlowNode parent)
   {
      super(null);
   }
   
   
   public static BrowserModule getInstance()
   {
      if(instance==null)
      {
         instance = new AndroidBrowser(null);
      }
      return instance;
   }

   
   
   /**
    * A module with a parent gets its own controller, otherwise the shared
    * controller is used.
    */
   @Override
   protected final FlowState createState()
   {
      return (parent != null) ? (new AndroidBrowserController(BaseApplication
            .getInstance())) : (AndroidBrowserController.getInstance());
   }

   @Override
   public final BrowserFlow getDefaultDelegate()
   {
      // Unlike createState, this ignores parent and always returns the shared controller, which
      // getInstance builds on first use.
      return AndroidBrowserController.getInstance();
   }
}
