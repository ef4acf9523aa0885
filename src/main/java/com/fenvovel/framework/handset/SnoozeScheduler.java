/*
 * Posts a delayed snooze broadcast that carries a tag, through the AlarmManager the constructor
 * fetches once from the context.
 */
package com.fenvovel.framework.handset;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Schedules delayed actions.
 */
public class SnoozeScheduler {
    public Context context;
    
    public PendingIntent pendingIntent;
    
    public AlarmManager alarmManager;
    
    public SnoozeScheduler(Context ctx) {
        context = ctx;
        alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
    
    /**
     * Schedules a snooze broadcast after the specified number of minutes.
     */
    public void schedule(long delayMinutes, String tag) {
        Intent i = new Intent();
        i.setAction("com.fenvovel.intent.action.snooze");
        i.addCategory("com.fenvovel.intent.category.snooze");
        i.putExtra("com.fenvovel.key.snooze", tag);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent that matches
        // this one, and extras do not count when matching, so a new schedule replaces the previous
        // tag. The alarm is due at elapsedRealtime plus delayMinutes * 60 * 1000 ms, worked in
        // long arithmetic; 5 minutes adds 300000.
        this.pendingIntent = PendingIntent.getBroadcast(context, 0, i,
              PendingIntent.FLAG_CANCEL_CURRENT);
        // Post the alarm with computed delay in milliseconds
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                         SystemClock.elapsedRealtime() + delayMinutes * 60 * 1000,
                         pendingIntent);
    }
}
