package com.fenvovel.navservice;

/** 
 * This class defines an asynchronous Controller event. Subclasses 
 * represent specific events, which are executed on the event
 * dispatch thread.
 */
abstract class ControllerEvent {
    /** Type of event. */
    private int operation;
	
    /** Auxilliary integer parameter. */
    int interval;
	
    /** Auxilliary string parameter. */
    String param;

    /** Create a Controller event. */
    protected ControllerEvent(int operation, int interval, String param) {
        this.operation = operation;
        this.interval = interval;
        this.param = param;
    }

    /** An abstract method to perform the event-specific action. */
    abstract void execute();

    /** Output the event type and parameters */
    @Override
    public String toString() {
        return "[" + operation + "]("+interval+","+param+")";
    }
}
