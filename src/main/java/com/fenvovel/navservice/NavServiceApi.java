package com.fenvovel.navservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvovel.navservice.common.Config;

/**
 * This is a client API that packages parameters into an intent
 * and delivers it via the broadcast mechanism.
 */

public class NavServiceApi extends AbstractApi {
    /** Android context, e.g. the calling activity. */
    Context context;

    static {
        // component name of the NavService; it is built but not kept
        new ComponentName("com.fenvovel.navservice.main", "NavService");
    }

    /**
     * NavService API constructor. The supplied context is maintained to broadcast
     * messages to appropriate application components.
     * @param context the invoking context, e.g. the main activity.
     */
    public NavServiceApi(Context context) {
        if (Config.debug) logMessage("Set context to " + context);
        this.context = context;
    }

    /**
     * Create a new intent from the supplied parameters, and broadcast it. If the
     * '''startService''' flag is set to ''true'', the NavService is started first.
     * The first such intent is broadcast with a delay, later ones at once.
     * @param op the operation code identifying the type of intent being broadcast.
     * @param arg the integer argument associated with this operation.
     * @param param the string parameter associated with this operation.
     * @param startService if set to '''true''', this parameter will cause the NavService
     * to be started before the intent is broadcast.
     */
    @Override
    protected final void dispatchEvent(int op, int arg, String param, boolean startService) {
        // put the event parameters in a message
        Intent intent = new Intent().
            setAction("com.fenvovel.navservice.NAVSERVICEACTION").
            putExtra("op", op).
            putExtra("arg", arg).
            putExtra("param", param);

        if (startService) {
            // start the NavService
            Intent mainActivity = new Intent().
                setAction("com.fenvovel.navservice.main.NavService").
                setPackage(context.getPackageName());

            if (Config.debug) logMessage("Starting service " + mainActivity);
            context.startService(mainActivity);
            if (Config.debug) logMessage("Started service " + mainActivity);

            // start broadcasting
            if (!running) {
                running = true;
                new Thread(new DelayedBroadcast(this, intent)).start();
            }
            else context.sendBroadcast(intent);
        }
        else {
            // broadcast the intent instantly
            context.sendBroadcast(intent);
        }

        if (Config.debug) logMessage("Broadcasting intent op=" + op + " interval=" + arg + " param=" + param);
    }
}
