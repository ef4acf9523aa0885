package com.fenvovel.comm.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * This class monitors connectivity changes of the mobile and WiMAX networks, and drives
 * the upper layer to do the next network request.
 *
 */
final class ConnectivityReceiver extends BroadcastReceiver {
    
    private NetworkMonitor monitor;

    ConnectivityReceiver(final NetworkMonitor monitor) {
        super();
        this.monitor = monitor;
    }
    
    /**
     * Monitor connectivity event and action any follow action.
     */
    @Override
    public final void onReceive(final Context ctx, final Intent intent) {
        // Broadcasts are ignored while the monitor is not registered.
        if (!intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") || !this.monitor.registered) {
            return;
        }
        // get intent detailed information.
        final NetworkInfo net = (NetworkInfo)intent.getParcelableExtra("networkInfo");
        final boolean failover = intent.getBooleanExtra("isFailover", false);
        final NetworkInfo other = (NetworkInfo)intent.getParcelableExtra("otherNetwork");
        final boolean no = intent.getBooleanExtra("noConnectivity", false);
        final String reason = intent.getStringExtra("reason");
        final String extra = intent.getStringExtra("extraInfo");
        // get detailed type.
        boolean wimax  = false;
        boolean mobile = false;
        // With no network info, both flags stay false and no notification is sent.
        if (net != null) {
            final int type = net.getType();
            wimax  = type == ConnectivityManager.TYPE_WIMAX;
            mobile = type == ConnectivityManager.TYPE_MOBILE;
        }
        int otherType = -1;
        if (other != null) {
            otherType = other.getType();
        }
        // notify listener to drive upper to do next network request.
        if (mobile && failover && !no) {
            // failover to mobile data
            this.monitor.notifyListeners();
        }
        if (wimax && failover && !no) {
            // failover to WiMAX
            this.monitor.notifyListeners();
        }
    }
    
}
