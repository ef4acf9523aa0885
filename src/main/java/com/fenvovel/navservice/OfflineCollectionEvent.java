package com.fenvovel.navservice;

/**
 * This event changes values of the offline flag setting,
 * changes persistant data and restarts the recorders if
 * the value actually changed.
 */
final class OfflineCollectionEvent extends ControllerEvent {
    private Controller controller;

    /**
     * Construct an offline collection event. 
     */
    OfflineCollectionEvent(Controller controller, int op, int interval, String param) {
        super(op, interval, param);
        this.controller = controller;
    }

    /** 
     * Perform the action. If the flag changed, stores it in persistent
     * storage and restarts the recorders.
     */
    @Override
    final void execute() {
        boolean allow = true;
        if (param != null && "false".equals(param)) {
            allow = false;
        }
        
        if (!(Controller.isAllowedOffline(controller) == allow)) {
            if (Controller.getLogger(controller) != null &&
               Controller.getLogger(controller).isDebugEnabled()) Controller.logObject(controller, 
               "Offline collection flag has been changed: was=" + 
               Controller.isAllowedOffline(controller) + " passed=" + 
               this.param);
            
                Controller.getApp(controller).getStorage().putValue("ALLOWED_OFFLINE", this.param);
                Controller.setAllowedOffline(controller, allow);
            
                Controller.triggerStartRecorders(controller);
        }
    }
}
