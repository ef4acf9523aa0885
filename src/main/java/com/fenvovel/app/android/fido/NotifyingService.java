package com.fenvovel.app.android.fido;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.android.AppConfigLoader;
import com.fenvovel.module.AppSettings;

public class NotifyingService extends Service {

    private static NotifyingService instance;
    private static int notificationId = 1234;
    private NotificationManager notificationManager;
    private String text;
    private String title;
    private String titlePrefix = "Back to";
    String defaultTitle = titlePrefix+" FenvoVel GPS Navigator";
    String defaultText = "";

    private Runnable notifyRunnable = new NotifyingServiceRefresher(this);

    private final IBinder binder = new NotifyingServiceBinder(this);

    public static NotifyingService getInstance() {
        return instance;
    }

    final void showNotification(int icom, CharSequence title, CharSequence text) {
        Notification n = null;
        // skip when neither title nor text changed
        if(this.text != null && this.text.equals(text) && this.title != null && this.title.equals(title))
            return;
        this.text = (String)text;
        this.title = (String)title;

        n = new Notification(icom, null, System.currentTimeMillis());

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, FenvoVel.class), 0);

        /**
         * Status bar details
         */
        n.setLatestEventInfo(this, title, text, contentIntent);
        notificationManager.notify(notificationId, n);
    }

    public final void updateTitle(String appName) {
        if(appName != null && appName.trim().length() > 0)
            defaultTitle = titlePrefix+" "+appName;
        showDefaultNotification();
    }

    public final void showTitleAndText(String title, String text) {
        showNotification(2130837505, title, text);
    }

    public final void showDefaultNotification() {
        showNotification(2130837505, defaultTitle, defaultText);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String app_name = "";
        try {
            app_name = BaseApplication.getInstance().getResourceStore().getString(65);
        } catch (Exception ex) {        }
        
        try {
            titlePrefix = BaseApplication.getInstance().getResourceStore().getString(63);
        } catch (Exception ex) {    
            titlePrefix = "Back to";
        }
        
        AppConfigLoader.loadAppConfig();
        if (app_name != null && app_name.trim().length() > 0) {
            defaultTitle = titlePrefix + " " + app_name;
        } else if ("cingular".equalsIgnoreCase(AppSettings.getInstance().region)) {
            defaultTitle = titlePrefix + " AT&T Navigator";
        }
        new Thread(null, notifyRunnable, "NotifyingService").start();
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Cancel the persistent notification.
        notificationManager.cancel(notificationId);
    }
}
