package com.fenvovel.navservice;

import com.fenvovel.navservice.common.BlockingQueue;
import com.fenvovel.navservice.common.Listener;

/**
 * This class is a standalone thread upon which events external
 * to the Controller function are executed. These may be any parts
 * of application logic defined with implementations of the 
 * ControllerEvent abstract class.
 */
final class EventDispatchThread extends Thread implements Listener {

    private Controller controller;
    
    /** Queue of incoming events. */
    BlockingQueue queue;

    /** Loop control flag. */
    boolean stopped;
	
    /** Create an EventDispatchThread. */
    EventDispatchThread(Controller controller) {
    	this.controller = controller;
    	this.queue = new BlockingQueue();
    	this.stopped = false;
    }

    /** Thread method. Execute enqueued commands. */
    @Override
    public final void run() {
        while (!this.stopped) {
            ControllerEvent event = (ControllerEvent)queue.take();
            if (Controller.getLogger(controller)!= null &&
               Controller.getLogger(controller).isDebugEnabled()) Controller.logObject(controller, 
               "Executing " + event);
            event.execute();
        }
        if (Controller.getLogger(controller) != null &&
            Controller.getLogger(controller).isDebugEnabled()) Controller.logObject(controller, 
            "Controller.EventListener exiting...");
    }
}
