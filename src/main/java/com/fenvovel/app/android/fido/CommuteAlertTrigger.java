package com.fenvovel.app.android.fido;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import java.util.HashMap;

public class CommuteAlertTrigger extends BroadcastReceiver
{
   static
   {
      CommuteAlertTrigger.class.getName();
   }

   private void sendCommuteAlert(Context context, String smsMessage)
   {
      Intent intentIntent = new Intent("com.fenvovel.intent.action.COMMUTE_ALERT");
      int flags = intentIntent.FLAG_ACTIVITY_CLEAR_TOP | intentIntent.FLAG_ACTIVITY_NEW_TASK;
      intentIntent.addFlags(flags);
      Intent intent = new Intent(intentIntent);
      HashMap pluginData = new HashMap();
      pluginData.put("is_commute_alert", "TRUE");
      pluginData.put("sms_message", smsMessage);
      intent.putExtra("com.fenvovel.plugin.data", pluginData);
      context.startActivity(intent);
   }

   private static SmsMessage[] getSmsMessages(Intent intent)
   {
      Bundle bundle = intent.getExtras();
      SmsMessage[] msgs = null;
      try
      {
         Object[] pdus = (Object[]) bundle.get("pdus");
         msgs = new SmsMessage[pdus.length];

         for (int i = 0; i < pdus.length; i++)
         {
            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
         }
      } catch (Exception e)
      {
         Log.e("GetMessages", "fail", e);
      }
      return msgs;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
    
      if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")
               || intent.getAction().equals("android.intent.action.DATA_SMS_RECEIVED")
               || intent.getAction().equals("com.fenvovel.intent.action.snooze"))
      {
         int isCbs = intent.getIntExtra("isCbs", 0);
         if (isCbs == 1)
         {
            return;
         }
        
         if (intent.getAction().equals("com.fenvovel.intent.action.snooze"))
         {
            String snoozeVal = intent.getStringExtra("com.fenvovel.key.snooze");           
            sendCommuteAlert(context, snoozeVal);
         }
         
         else
         {
            SmsMessage[] msgs = getSmsMessages(intent);
            
            for (int i = 0; msgs != null && i < msgs.length; i++)
            {
               String displayMessage = msgs[i].getDisplayMessageBody();
               if (displayMessage == null)
               {
                  byte[] data = msgs[i].getUserData();
                  String str = new String(data);
                  displayMessage = str;
               }
               if (displayMessage != null)
               {
                //forward the message from its MsgType marker on, if it has one
                                int index = displayMessage.indexOf("MsgType");
                                if (index != -1) {
                                    String sms = displayMessage.substring(index);
                                    sendCommuteAlert(context, sms);
                                }
               }
            }
         }
      }
   }
}
