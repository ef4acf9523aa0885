package com.fenvovel.navservice;

import com.fenvovel.navservice.model.AppData;

/**
 * The device event handler. Saves the device id in persistent storage.
 */
final class DeviceEvent extends ControllerEvent {

    private Controller controller;

    DeviceEvent(Controller controller, int op, int interval, String param) {
        super(op, interval, param);
        this.controller = controller;
    }

    /**
     * Execute the event.
     */
    @Override
    final void execute() {
    	AppData app = Controller.getAppData(controller);
        String device = this.param;
        app.app.getStorage().putValue("device", device);
    }
}
