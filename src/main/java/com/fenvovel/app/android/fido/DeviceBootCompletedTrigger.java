package com.fenvovel.app.android.fido;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeviceBootCompletedTrigger extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
    	new Thread(new ResourcePreLoaderStarter(this, context)).start();
   }
}
