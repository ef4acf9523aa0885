package com.fenvovel.navservice.location;

import com.fenvovel.navservice.model.App;

/**
 * A Reader of GPS fixes: setListener starts reading and hands each fix to the listener until
 * it refuses one or stop is called.
 */
public abstract class GpsReader extends Reader {
	protected GpsFixListener listener;

	public GpsReader(App app) {
		super(app);
	}

	public synchronized void setListener(GpsFixListener listener) {
		this.listener = listener;
		if (!ready) {
			ready = true;
			startReading();
		}
	}

	public synchronized void stop() {
		if (ready) {
			ready = false;
			stopReading();
		}
		listener = null;
	}

	/** Hands a fix to the listener, stopping when it refuses it. */
	protected final void deliver(GpsFix fix) {
		GpsFixListener l = listener;
		if (l != null && !l.accept(fix)) {
			stop();
		}
	}

	protected abstract void startReading();

	protected abstract void stopReading();
}
