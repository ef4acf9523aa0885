package com.fenvovel.navservice.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The BroadcastReceiver for the NavService
 */
final class NavServiceReceiver extends BroadcastReceiver {

	private NavService service;
	
	/**
	 * Constructs the receiver with the input service as its service
	 * 
	 * @param service 
	 */
	NavServiceReceiver(NavService service) {
		this.service = service;
	}
	
	/**
	 * Updates the device's charger state from power intents and passes
	 * NavService action intents on to the controller.
	 * 
	 * @param context context of app.
	 * @param intent the received intent.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if ((service.logger != null) && service.logger.isEnabled())
			service.log("onReceive: got intent " + intent + " with action " + action + " plugged=" + intent.getIntExtra("plugged", -1));

		int plugged = intent.getIntExtra("plugged", -1);
		if (("android.intent.action.ACTION_POWER_CONNECTED".equals(action)) || (plugged > 0)) {
			if ((service.logger != null) && service.logger.isEnabled())
				service.log("onReceive: set charger ON");
			service.device.setEnabled(true);
		} else if ( ("android.intent.action.ACTION_POWER_DISCONNECTED".equals(action)) || (plugged == 0)) {
			if ((service.logger != null) && service.logger.isEnabled())
				service.log("onReceive: set charger OFF");
			service.device.setEnabled(false);
		} else if ("com.fenvovel.navservice.NAVSERVICEACTION".equals(action)) {
			int op = intent.getIntExtra("op", 0);
			if (op >= 0) {
				service.controller.onEvent(intent.getIntExtra("op", 0), intent.getIntExtra("arg", 0), intent.getStringExtra("param")); 
			} else {
				// deliberate crash for testing
				if (op == -2222) {
					service.log("Crush Test intent...");
					throw new NullPointerException("Crush Test");
				} 
			}
		}// if
	}// onReceive
}
