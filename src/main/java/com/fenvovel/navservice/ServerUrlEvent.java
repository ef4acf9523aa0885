package com.fenvovel.navservice;

import com.fenvovel.navservice.policy.Policies;

/**
 * This event changes the server URL,
 * changes persistant data and resets the policies.
 */
final class ServerUrlEvent extends ControllerEvent {

    private Controller controller;

    /**
     * Construct a server URL change event. 
     */
    ServerUrlEvent(Controller controller, int op, int interval, String param) {
        super(op, interval, param);
        this.controller = controller;
    }

    /** 
     * Perform the URL change. Updates the persistent data, reconfigures
     * the server, replaces the policies and wakes up the controller.
     */
    @Override
    final void execute() {
        Controller.getApp(controller).getStorage().putValue("C_SERVER_URL", this.param);
        Controller.setServerUrl(controller, this.param);
    	controller.configureCServer();
    	controller.policies = Policies.createExpired();
    	Controller.wakeUp(controller);
    }
}
