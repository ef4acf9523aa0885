/*
 * A blocking FIFO of StatNode entries in a circular list around one sentinel node, which head and
 * tail both refer to; it is empty when the sentinel links to itself.
 */
package com.fenvovel.stat;

final class StatQueue {
	private StatNode head;
	private StatNode tail;

	StatQueue() {
		head = new StatNode();
		tail = head;
		head.next = tail;
		tail.prev = head;
	}

	/**
	 * When empty, waits for a put up to block_time ms, or without limit if block_time is 0 or
	 * less, and returns null if still empty after the wait or an interrupt.
	 */
	final StatNode poll(long block_time) {
		if (head.next == tail) {
			try {
				synchronized (this) {
					if (block_time > 0) {
						wait(block_time);
					} else {
						wait();
					}
				}
			} catch (InterruptedException e) {
			}

			if (head.next == tail) {
				return null;
			}
		}

		StatNode event;
		// The last entry is unlinked under the lock because put rewires the links beside that same
		// node.
		if (head.next.next != tail) {
			event = head.next;
			head.next = event.next;
			event.next.prev = head;
		} else {
			synchronized (this) {
				event = head.next;
				head.next = event.next;
				event.next.prev = head;
			}
		}

		return event;
	}

	final void put(StatNode event) {
		synchronized (this) {
			event.prev = tail.prev;
			event.next = tail;
			tail.prev.next = event;
			tail.prev = event;
			notifyAll();
		}
	}
}
