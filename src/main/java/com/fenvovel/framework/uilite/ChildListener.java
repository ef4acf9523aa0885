package com.fenvovel.framework.uilite;

/**
 * Interface for listening to child component changes.
 */
public interface ChildListener 
{
	/**
	 * Called with the changed child and an int code for the change.
	 */
	public void onChildChanged(Component c, int action);
}
