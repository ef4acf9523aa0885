package com.fenvovel.app.android.fido;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RestartAppTrigger extends BroadcastReceiver
{
   private static String TAG = RestartAppTrigger.class.getName();

   @Override
   public void onReceive(Context context, Intent intent)
   {
      Log.d(TAG, "com.fenvovel.intent.action.RESTART_APP");
      
      if ("com.fenvovel.intent.action.RESTART_APP".equalsIgnoreCase(intent.getAction()))
      {
         Intent dummyIntent = new Intent("com.fenvovel.intent.action.START_APP");
         dummyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
         Intent newIntent = new Intent(dummyIntent);
         context.startActivity(newIntent);
      }
   }
}
