package com.fenvovel.app.android.bell;

import com.fenvovel.app.android.ModuleFactory;
import com.fenvovel.flow.FlowNode;

public final class BellModule extends ModuleFactory
{
   protected BellModule()
   {
   }   
   
   public static com.fenvovel.module.ModuleFactory getInstance()
   {
      if (instance == null)
      {
         instance = new BellModule();
      }
      return instance;
   }
   
   @Override
   public final com.fenvovel.module.entry.EntryFlow createEntry(FlowNode parent)
   {
      return new com.fenvovel.module.entry.bell.BellModule(parent);
   }   
   
}
