package com.fenvovel.navservice;

import com.fenvovel.navservice.model.AppData;

/**
 * The carrier event handler. Saves the carrier id in persistent storage.
 */
final class CarrierEvent extends ControllerEvent {

    private Controller controller;

    CarrierEvent(Controller controller, int op, int interval, String param) {
        super(op, interval, param);
        this.controller = controller;
    }

    /**
     * Execute the event.
     */
    @Override
    final void execute() {
        AppData appData = Controller.getAppData(controller);
        String carrier = this.param;
        appData.app.getStorage().putValue("carrier", carrier);
    }
}
