package com.fenvovel.app.android.fido;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvovel.app.AppController;
import com.fenvovel.app.android.AppBase;

public class ExitTrigger extends BroadcastReceiver {
	private static String TAG = ExitTrigger.class.getName();
	
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Exit Trigger is on, received intent" + intent.toString());
        
    	if (intent.getAction().equals("com.fenvovel.intent.action.EXIT_APP"))
        {
    		if(AppBase.debugMode) {
    			Log.d(TAG, "FenvoVel Application is created and running(foreground/paused), exit application now!");
    			AppController.getInstance().pause(true, null);
    			Log.d(TAG, "Exit FenvoVel Application successfully!");
    		} else {
    			Log.d(TAG, "FenvoVel Application is not runing, ignor the exit intent.");
    		}
        }
    }
}
