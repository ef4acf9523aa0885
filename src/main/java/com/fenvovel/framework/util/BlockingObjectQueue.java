package com.fenvovel.framework.util;

/**
 * Linked FIFO with a sentinel head: head.next is the oldest item, and tail equals head when the
 * queue is empty. Removed nodes go onto freeList for reuse.
 */
public final class BlockingObjectQueue
{
    private int    size      = 0;
    private QueueNode head      = new QueueNode(this);
    private QueueNode tail      = head;
    private QueueNode freeList  = new QueueNode(this);

    private synchronized void enqueue(Object object) {
        QueueNode node;

        // get a free node
        node = obtainNode();

        // put the object in the node
        node.value = object;

        // put the node in the queue
        tail.next = node;
        tail = node;
        ++size;
    }

    private QueueNode obtainNode() {
        QueueNode node;

        // This lock is only taken while the queue monitor is held, so the lock order is always
        // queue, then freeList.
        synchronized (freeList) {
            if (freeList.next == null) {
                node = new QueueNode(this);
            } else {
                node = freeList.next;
                freeList.next = node.next;
                node.next = null;
            }
        }

        return node;
    }


    /**
     * Assumes at least one item, since head.next is null otherwise. Callers check isEmpty or size
     * first.
     */
    private synchronized Object dequeue() {
        Object object;
        QueueNode node;

        // get the first queue node
        node = head.next;

        // get data
        object = node.value;

        // take it from the queue
        head.next = node.next;
        if (tail == node)
            tail = head;
        --size;

        // free the node
        synchronized (freeList) {
            node.next = null;
            // Clearing value keeps a recycled node from holding on to the item.
            node.value = null;
            node.next = freeList.next;
            freeList.next = node;
        }

        return object;
    }



    private synchronized Object takeBlocking() {
        Object object = null;

        while (isEmpty()) {
            try {
                wait();
            } catch (InterruptedException ie) {
                // Returns null when interrupted; the exception has already cleared the interrupt
                // status.
                return null;
            }
        }

        object = dequeue();
        return object;
    }

    /**
     * A timeout of 0 or less blocks without limit. Waits run in 50 ms steps, or 500 ms steps for
     * timeouts of 500 and above, so the timeout can be overrun by up to one step. Null means a
     * timeout or an interrupt.
     */
    public final synchronized Object pollTimeout(long timeout) {
        Object object = null;

        // wait for queue to have something
        if (timeout > 0L) {

            int timeForWait = 50;  // milliseconds
            long waitEntered = System.currentTimeMillis();

            // the wait is done in short polling steps so the timeout can be checked between them;
            // a put() wakes the waiting thread at once
            if (timeout >= 500) {           // longer waits poll less often
                timeForWait = 500;
            }
            
            // wait
            while (isEmpty()) {

                try {
                    wait(timeForWait);
                } catch (InterruptedException ie) {
                    return null;
                }
                if (!isEmpty()) {
                    break;
                }

                // not changed, check timeout
                long timeNow = System.currentTimeMillis();

                // if timeout exceeded, return
                if (timeNow - waitEntered > timeout)
                    return null;
            }

            object = dequeue();

        } else {
            // take blocking call
            object = takeBlocking();
        }

        return object;
    }

    public final synchronized void put(Object object) {
        // Dropping null keeps a null return meaning that nothing was taken.
        if (object == null)
            return;

        enqueue(object);

        // Every waiter wakes and rechecks isEmpty, and only one of them gets each item.
        notifyAll();
    }

    public final synchronized boolean isEmpty() {
        if (size <= 0)
            return true;
        return false;
    }

    public final synchronized void clear() {
        while (size > 0) {
            dequeue();
        }
    }

    public final synchronized Object take() {
        return takeBlocking();
    }

}
