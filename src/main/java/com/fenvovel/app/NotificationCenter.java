package com.fenvovel.app;

import com.fenvovel.app.android.fido.NotifyingService;

/**
 * The name under which navigation reaches the app's status-bar notification: each call hands on
 * to the running NotifyingService. Without that service the notification is suppressed and the
 * calls do nothing.
 */
public final class NotificationCenter {

    private static final NotificationCenter INSTANCE = new NotificationCenter();

    private NotificationCenter() {
    }

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Whether there is no notification to update (the notifying service is not running).
     */
    public boolean isSuppressed() {
        return NotifyingService.getInstance() == null;
    }

    /**
     * Shows the title and text in the notification.
     */
    public void update(String title, String text) {
        NotifyingService service = NotifyingService.getInstance();
        if (service != null) {
            service.showTitleAndText(title, text);
        }
    }

    /**
     * Puts the default title and text back.
     */
    public void clear() {
        NotifyingService service = NotifyingService.getInstance();
        if (service != null) {
            service.showDefaultNotification();
        }
    }

    public void reset() {
        clear();
    }

    public void release() {
        clear();
    }
}
