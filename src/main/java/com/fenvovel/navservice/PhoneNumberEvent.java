/*
 * Stores a phone number received as the event's string parameter. A null or empty value is
 * ignored; otherwise storage and the app data are updated only when the number differs from the
 * current one.
 */
package com.fenvovel.navservice;

import com.fenvovel.navservice.model.AppData;

/**
 * The phone number event handler. Saves the phone number in persistent storage.
 */
final class PhoneNumberEvent extends ControllerEvent {

    private Controller controller;

    PhoneNumberEvent(Controller controller, int op, int interval, String param) {
        super(op, interval, param);
        this.controller = controller;
    }

    /**
     * Execute the event.
     */
    @Override
    final void execute() {
        AppData appData = Controller.getAppData(controller);
        String phone = this.param;

        if (phone == null || phone.length() == 0) return;
        
        String ptn = appData.getPtn();
        // A null current number counts as different.
        if (ptn == null || !phone.equals(ptn)) {
            appData.app.getStorage().putValue("PTN", phone);
            appData.setPhone(phone, "tel:");
        }
    }
}
