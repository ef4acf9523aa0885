/*
 * A process-wide registry that finds Display2 images by integer id. A key's own Lookup handler is
 * used first; otherwise the provider set through setProvider is used, and with neither the result
 * is null.
 */
package com.fenvovel.framework.ui;

public final class ComponentRegistry {

	// lock
	private static Object lock = new Object();

	// instance
	private static volatile ComponentRegistry instance;

	// instance provider
	private Lookup provider;

	private ComponentRegistry() {

	}

	/**
	 * Double-checked locking: the field is volatile, so the unlocked first check sees a fully
	 * built instance, and the second check inside the lock stops two threads from each creating
	 * one.
	 */
	public static ComponentRegistry getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ComponentRegistry();
				}
			}
		}
		return instance;
	}
    
    public final Display2 getComponent (int id) {
        return getComponentByKey(new IntKey(new Integer(id)));
    }

    /** The name the screens use for getComponent: the image with this id. */
    public final Display2 getImage(int id) {
        return getComponent(id);
    }

    public final Display2 getDisplay(int id) {
        return getComponent(id);
    }
	
	public final Display2 getComponentByKey(IntKey key) {
		if (key == null) return null;        
                                     
        return (key.handler != null)
                ? key.handler.find(key)
                :  ((provider != null) ? provider.find(key) : null);        
	}

	public final void setProvider(Lookup provider) {
		this.provider = provider;
	}
}
