/*
 * A scheduled task that moves the moving map to the latest GPS fix and animates a status message.
 * On each onDue run it first checks whether the MovingMapModel has been released. If not, it reads
 * one fix into gpsFixes; when exactly one arrives, it builds a map position from that fix, adds it
 * to the map, centres the map through MovingMapUtil and redraws, and then it posts a status string
 * chosen by checkingDeviation. startCheckingDeviation and startLoadingSelected set that flag and
 * re-register the task, first dropping any CurrentLocationRouteHandler already on the scheduler;
 * stop removes it. getInterval returns a fixed 500 ms and getLastRun returns what setLastRun
 * stored.
 */
package com.fenvovel.module.nav.movingmap;

import com.fenvovel.app.AppContext;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.module.nav.NavigationKeys;
import java.util.Vector;

public final class CurrentLocationRouteHandler implements Schedulable,
		NavigationKeys {
	/**
	 * Static, so every instance shares this period; getInterval returns it.
	 */
	private static long deviationCheckIntervalMs = 500;

	/**
	 * Chooses the status string onDue posts: true after startCheckingDeviation, false after
	 * startLoadingSelected.
	 */
	private boolean checkingDeviation;

	private MovingMapModel routeController;

	private long lastLocationTime;

	private AudioHost appServices;

	/**
	 * Dot counter for showStatus; it steps 0, 1, 2, 3 and then wraps back to 0.
	 */
	private int logIndent = 0;

	private ResourceStore resources;

	/**
	 * One-slot buffer that countSatellites fills; slot 0 starts as the GPS factory's default fix.
	 */
	private GpsData[] gpsFixes;

	public CurrentLocationRouteHandler(AudioHost appServices,
			MovingMapModel routeController) {
		this.appServices = appServices;
		AppContext.getInstance().getScreen();
		this.resources = appServices.getResourceCacheBase();
		this.routeController = routeController;
		this.gpsFixes = new GpsData[1];
		this.gpsFixes[0] = appServices.getGpsFactory().createDefaultFix();
	}

	private static void log(String logmsg) {
		String str = System.currentTimeMillis() + " :: " + logmsg + "\r\n";
	}

	/**
	 * Cuts status at its first '.' before adding dots, so earlier dots don't pile up: with
	 * logIndent 2, "Searching..." becomes "Searching..", and logIndent moves to 3. A null status
	 * posts nothing and leaves the counter as it is.
	 */
	private void showStatus(String status, String token) {
		if (status != null) {
			int index = status.indexOf('.');
			if (index != -1) {
				status = status.substring(0, index);
			}

			// appends 0 to 3 dots, one more on each call, to animate the text
			for (int i = 0; i < this.logIndent; i++) {
				status = status + ".";
			}

			this.logIndent += 1;
			if (this.logIndent > 3) {
				this.logIndent = 0;
			}

			this.routeController.postMessageEvent(status, null);
		}
	}

	/**
	 * Walks the task list from the end, so a removal does not shift entries not yet visited; every
	 * handler of this class is dropped, this one included, and then this one is added once.
	 */
	private void reregisterHandler() {
		log(" current location route handler :: activate :: ");
		Vector schedulers = appServices.getTaskScheduler().getTasks();

		for (int i = schedulers.size() - 1; i >= 0; i--) {
			// Re-checks the size because removeTask may shrink the list by more than one entry.
			if (i < schedulers.size()) {
				Object smth = schedulers.elementAt(i);

				if (smth instanceof CurrentLocationRouteHandler) {
					appServices.getTaskScheduler().removeTask((Schedulable) smth);
				}
			}
		}

		appServices.getTaskScheduler().addTask(this);
	}

	protected final void startCheckingDeviation() {
		log("current location route handler :: start checking deviation :: "
				+ this);
		this.checkingDeviation = true;
		reregisterHandler();
		appServices.getTaskScheduler().addTask(this);
	}

	protected final void startLoadingSelected() {
		log("current location route handler :: start to load selected :: "
				+ this);
		this.checkingDeviation = false;

		reregisterHandler();
	}

	@Override
	public final void setLastRun(long currentTime) {
		this.lastLocationTime = currentTime;
	}

	protected final void stop() {
		appServices.getTaskScheduler().removeTask(this);
		log(" current location route handler :: stop :: " + this);
	}

	@Override
	public final void onDue(long currentTime) {
		// A released model ends the task: it takes itself off the scheduler and skips both the GPS
		// read and the status.
		if ((this.routeController != null) && (this.routeController.released)) {
			appServices.getTaskScheduler().removeTask(this);
		} else {
			int count = appServices.getLocationManager()
					.countSatellites(1, this.gpsFixes);

			// Only a count of exactly 1 leads to the map update; any other count goes straight to
			// the status.
			if (count == 1) {
				MapModel gps_coords = this.routeController
						.createMapPosition(false);

				// Latitude goes through setDetail and longitude through setLodLevel, and both are
				// read back to set the origin.
				gps_coords.setDetail(this.gpsFixes[0].getLatitude());
				gps_coords.setLodLevel(this.gpsFixes[0].getLongitude());
				gps_coords.setOrigin(gps_coords.getDetail(),
						gps_coords.getLodLevel());

				gps_coords.setFlat(true);
				gps_coords.setMode(this.gpsFixes[0].getHeading());
				gps_coords.setWeight(6);
				gps_coords.setReversed(true);

				// Style index 3 in detail mode, 1 otherwise.
				int density = this.routeController.isDetailMode() ? 3 : 1;

				gps_coords.setAlpha(this.appServices.getStyleProvider().getStyle(density));

				this.routeController.getMapFeatureBuilder().addFeaturesToMap(gps_coords, true,
						false);

				MovingMapUtil.centerMapOnVehicle(gps_coords, this.appServices);

				this.appServices.getLocationListener().setMapWithRedraw(gps_coords, true);
			}
			// The status is posted on every run that reaches here, whether or not a fix arrived.
			ResourceStore res = appServices.getResourceCacheBase();
			if (this.checkingDeviation) {
				showStatus(res
						.getString(24045), null);
			} else {
				showStatus(this.resources.getString(15100), null);
			}
		}
	}

	@Override
	public final long getLastRun() {
		return this.lastLocationTime;
	}

	@Override
	public final long getInterval() {
		return deviationCheckIntervalMs;
	}

}
