package com.fenvovel.app;

/**
 * Interruptible interface. Provides a method to interrupt
 * the work and a check for whether it was interrupted.
 * 
 */
public interface Interruptible{
	/**
	 * Asks the work to stop; isInterrupted reports whether this was asked.
	 */
	public void interrupt();
	public boolean isInterrupted();
}
