package com.fenvovel.comm.android;

/**
 * The Android communication factory: the shared CommFactory instance.
 *
 */
public final class AndroidCommFactory extends CommFactory {

	private AndroidCommFactory() {
		super();
	}

	/**
	 * Obtain the shared factory, creating it on first use and again after shutdown().
	 */
	public static com.fenvovel.framework.comm.CommFactory getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new AndroidCommFactory();
				}
			}
		}
		return instance;
	}
}
