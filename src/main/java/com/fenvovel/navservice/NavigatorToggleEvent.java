package com.fenvovel.navservice;

/**
 * This class switches the navigator state and restarts the recorders.
 */
final class NavigatorToggleEvent extends ControllerEvent {

    private Controller controller;

    /**
     * Create a new NavigatorToggleEvent
     *
     * @param controller the controller that will execute this event. 
     */
    NavigatorToggleEvent(Controller controller, int op, int interval, String param) {
        super(op, interval, param);
        this.controller = controller;
    }

    /**
     * Execute the event.
     */
    @Override
    final void execute() {
        if (this.interval == -1) {
            Controller.getApp(controller).setCharging(false);
            if (Controller.getLogger(controller) != null &&
                Controller.getLogger(controller).isDebugEnabled()) Controller.logObject(controller, 
                "Navigator off. Restarting... ");
        }
        else {
            Controller.getApp(controller).setCharging(true);
            if (Controller.getLogger(controller) != null &&
                Controller.getLogger(controller).isDebugEnabled()) Controller.logObject(controller, 
                "Navigator on. Restarting... ");
        }
        
        if (this.interval == 0 || this.interval == -1) {
            Controller.triggerStartRecorders(controller);
            
            // if there are no currently active recorders - force an immediate
            // shutdown
            if (this.interval == -1 && controller.recorders.size() == 0) {
                if (Controller.getLogger(controller) != null &&
                    Controller.getLogger(controller).isDebugEnabled())
                Controller.logObject(controller, "NavService exiting. No active recorders... ");
                Controller.getApp(controller).shutdown();
            }
        }
        else {
            // restart the navigator recorder with the given interval
            Controller.restartNavigatorRecorder(controller, this.interval);
        }
    }
}
