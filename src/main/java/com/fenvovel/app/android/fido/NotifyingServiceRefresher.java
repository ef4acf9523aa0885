package com.fenvovel.app.android.fido;

/**
 * Shows the service notification with its default title and text.
 */
final class NotifyingServiceRefresher implements Runnable {

    private NotifyingService service;

    NotifyingServiceRefresher(NotifyingService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // Reads the default title and text when run, so later changes to them are shown.
        service.showNotification(com.fenvovel.app.android.fido.R.drawable.notification_icon,
                service.defaultTitle, service.defaultText);
    }

}
