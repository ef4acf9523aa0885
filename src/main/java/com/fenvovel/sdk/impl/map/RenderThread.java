package com.fenvovel.sdk.impl.map;

import com.fenvovel.sdk.AbstractWaitableTask;

/**
 * Render thread: ticks the map view about once a second until it is stopped.
 */
public final class RenderThread extends AbstractWaitableTask {
	private BaseMapView mapView;

	/**
	 * Instantiates a new render thread.
	 *
	 * @param mapView the map view
	 */
	public RenderThread(BaseMapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Run.
	 *
	 * @param priority the priority
	 */
	@Override
	public final void run(int priority) {
		// render map
		while (true) {
			synchronized (lock) {
				if (!isStopped()) {
					// wait for the time-out, and then tick the map view.
					try {
						lock.wait(1000);
					} catch (Throwable ignored) {}
				}
			}
			if (isStopped()) break;
			long tick = System.currentTimeMillis();
			try {
				this.mapView.recycle(tick);
			} catch (Throwable ignored) {}
		}

		
	}

}
