package com.fenvovel.navservice.common;

import java.util.Vector;

/**
 * This is a simple implementation of a synchronized queue used to build
 * multi-threaded objects such as event dispatch threads.
 */

public class BlockingQueue {
    /** Queued items storage. */
    public Vector items;

    /** Constructor. */
    public BlockingQueue() {
    	items = new Vector();
    }
    
    /**
     * Take the first element from the queue. If queue is empty, 
     * waits for elements. 
     */
    public final synchronized Object take() {
        while (this.items.isEmpty()) {
            try { wait(); } catch (InterruptedException ex) {}
        }
        Object o = items.elementAt(0);
        items.removeElementAt(0);
        return o;
    }
	
    /** 
     * Add an element to the queue. Wakes up a queue consumer. 
     */
    public final synchronized void put(Object o) {
        items.addElement(o);
        notify();
    }
}
