package com.fenvovel.app.android.fido;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.fenvovel.app.android.ActivityStrings;
import com.fenvovel.module.entry.plugin.IntentRouter;

public class PluginHandlerActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener 
{
   private IntentRouter pluginHandler;
   
   public PluginHandlerActivity()
   {
      pluginHandler = new IntentRouter(this, new ActivityStrings(this));
   }
   
   @Override
   public void onNewIntent(Intent intent)
   {
      /* Nothing yet */
   }
   
   @Override
   public void onCheckedChanged(RadioGroup group, int selectedId)
   {
      /* Nothing yet */
   }
   
   @Override
   public void onClick(View view)
   {
      pluginHandler.launchSelectedOption();
   }
   
   @Override
   public void onCreate(Bundle icicle)
   {
      super.onCreate(icicle);
      pluginHandler.resolveIntent();
   }
}
