package com.fenvovel.navservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvovel.navservice.common.Config;

import java.util.Vector;

/**
 * This is a client API that packages parameters into an intent
 * and delivers it via the broadcast mechanism.
 */

public class NavServiceApi extends AbstractApi {
    /** Android context, e.g. the calling activity. */
    Context context;

    /**
     * The intents sent until the first start's delayed broadcast goes (before it, the service has
     * no receiver to get them), in their order; null once that broadcast handed them on.
     */
    private static Vector pending = new Vector();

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
     * The first such intent is broadcast with a delay, after those sent before it, later ones at
     * once.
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
                broadcast(intent);
                new Thread(new DelayedBroadcast(this, intent)).start();
            }
            else broadcast(intent);
        }
        else {
            // broadcast the intent instantly
            broadcast(intent);
        }

        if (Config.debug) logMessage("Broadcasting intent op=" + op + " interval=" + arg + " param=" + param);
    }

    /** Broadcasts the intent now, or keeps it for the first start's delayed broadcast. */
    private void broadcast(Intent intent) {
        synchronized (NavServiceApi.class) {
            if (pending != null) {
                pending.addElement(intent);
                return;
            }
        }
        context.sendBroadcast(intent);
    }

    /** Broadcasts the intents kept so far, in their order; later ones go at once. */
    void handOn() {
        synchronized (NavServiceApi.class) {
            for (int i = 0; i < pending.size(); i++) context.sendBroadcast((Intent) pending.elementAt(i));
            pending = null;
        }
    }
}
