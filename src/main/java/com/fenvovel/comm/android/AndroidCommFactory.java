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
		com.fenvovel.framework.comm.CommFactory result = instance;
		if (result == null) {
			synchronized (lock) {
				result = instance;
				if (result == null) {
					result = new AndroidCommFactory();
					instance = result;
				}
			}
		}
		return result;
	}
}
