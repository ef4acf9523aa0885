/*
 * Handles a route event: a non-empty string parameter turns the app's debug mode on, while a null
 * or empty one turns it off. In both cases the parameter is then stored under routeId in the app
 * data and the recorders are triggered to start again, with each step logged only when a logger
 * exists and has debug enabled.
 */
package com.fenvovel.navservice;

/**
 * This class starts and stops the route trace depending on the received parameter.
 */
final class DriveToEvent extends ControllerEvent {

    private Controller controller;

    /**
     * Create a new DriveToEvent
     *
     * @param controller the controller that will execute this event.
     */
    DriveToEvent(Controller controller, int op, int interval, String param) {
        super(op, interval, param);
        this.controller = controller;
    }

    /**
     * Execute the event.
     */
    @Override
    final void execute() {

        try {
                if (param != null && param.length() > 0) {
                    Controller.getApp(controller).setDebug(true);
                    if (Controller.getLogger(controller) != null &&
                        Controller.getLogger(controller).isDebugEnabled()) Controller.logObject(controller, 
                        "DriveTo on. Restarting... ");
                }
                else {
                    Controller.getApp(controller).setDebug(false);
                    if (Controller.getLogger(controller) != null &&
                        Controller.getLogger(controller).isDebugEnabled()) Controller.logObject(controller, 
                        "DriveTo off. Restarting... ");
                }

                // Stored even when null or empty. It is set before the recorders are triggered, so
                // if setValue throws a JsonException the trigger is skipped and the exception is
                // only logged.
                Controller.getAppData(controller).setValue("routeId", (Object) param);
                Controller.triggerStartRecorders(controller);

        } catch (org.json.vladp.JsonException e) {
            if (Controller.getLogger(controller) != null &&
                Controller.getLogger(controller).isDebugEnabled()) Controller.logObject(controller, e);
        }
    }
}
