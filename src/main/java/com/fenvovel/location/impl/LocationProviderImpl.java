package com.fenvovel.location.impl;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.location.LocationCallback;
import com.fenvovel.location.LocationFix;
import com.fenvovel.location.LocationProvider;
import com.fenvovel.module.ServerProxyFactory;
import com.fenvovel.module.map.sdkmap.MapLocationTracker;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.util.Vector;

/**
 * Implementation of the location provider.
 */
final public class LocationProviderImpl implements Schedulable, LocationProvider {

	/**
	 * Default max age in millis
	 */
	private static int defaultMaxAgeMillis = 120 * 1000;

	/**
	 * Last location known. Be used when GPS fix is not available.
	 */
	private CachedFix lastFix;

	/**
	 * Last good fix known.
	 */
	private volatile CachedFix lastGoodFix;

	/**
	 * Position tracker source.
	 */
	private GpsService gpsSource;

	/**
	 * Listener for the server location requests.
	 */
	private ServerFixListener serverRequester;

	/**
	 * Position tracker scheduler.
	 */
	private CellLocationScheduler refresher;

	/**
	 * Value set through setLastRun.
	 */
	private long updateInterval;

	/**
	 * Data factory.
	 */
	private DataFactory dataFactory;

	/**
	 * Gps factory instance.
	 */
	private GpsProvider gpsFactory;

	/**
	 * Task scheduler reference.
	 */
	private TaskScheduler scheduler;

	/**
	 * Lock to serialize access to the pending requests.
	 */
	private Object requestLock;

	/**
	 * Lock to serialize reads and writes of the stored last good fix.
	 */
	private Object cacheLock;

	/**
	 * Collection of single requests for a location.
	 */
	private Vector pendingRequests;

	/**
	 * The provider is also the scheduler task: it is added while requests are pending and removed
	 * once none remain.
	 */
	LocationProviderImpl(GpsService gpsSource, GpsProvider gpsFactory, DataFactory dataFactory, CommManager comm, ServerProxyFactory module, TaskScheduler scheduler) {

		// unused key object
		new Integer(1);

		// the lock to manage interval start vs request
		this.cacheLock = new Object();
		this.requestLock = new Object();

		this.pendingRequests = new Vector();

		// save the data and gps services
		this.dataFactory = dataFactory;
		this.gpsFactory = gpsFactory;

		// save the gps source and scheduler
		this.gpsSource = gpsSource;

		this.scheduler = scheduler;

		// create and configure the server requester
		this.serverRequester = new ServerFixListener(comm, module, dataFactory, gpsFactory, this);

		// create and configure the scheduler
		this.refresher = new CellLocationScheduler();
		this.refresher.configure(this, scheduler, gpsFactory);
	}

	/**
	 * Creates the default fix at the map center.
	 */
	private static LocationFix createDefaultFix() {
		// The default fix sits at the map center with heading and course holding latitude and
		// longitude; getLocationOrDefault and start() compare against the same coordinates.
		long now = System.currentTimeMillis();
		int[] coords = MapLocationTracker.getMapCenterCoords(true);
		int latitude = coords[0];
		int longitude = coords[1];
		final GpsData fix = BaseApplication.getInstance().getGpsProvider().createFix(now, latitude, longitude, 0, 0, 0, 0, BaseApplication.getInstance().getHandsetLocator().getBitOps());

		CachedFix result = new CachedFix(3);
		result.position = fix;

		return result;
	}

	/**
	 * Ensures that the last good fix has a meaningful value.
	 */
	private void ensureLastGoodFix() {

		// if the last good fix is not valid, then attempt to read it
		if (this.lastGoodFix == null) {
			// Checked again under cacheLock so two threads do not both read key 1029, the key
			// start() writes.
			synchronized (this.cacheLock) {
				if (this.lastGoodFix == null) {
					DataBuffer read = ServerProxyRegistry.getInstance().getMap().read(1029);
					if (read != null) {
						GpsProvider factory = this.gpsFactory;
						this.lastGoodFix = new CachedFix(2).fromData(read, factory);
					}
				}
			}
		}
	}

	/**
	 * Notifies pending requests who have expired, and then removes those entries.
	 */
	private void notifyExpired() {
		Vector result = null;

		// get all request that are expired, and remove them all at once
		synchronized (this.requestLock) {

			long now = System.currentTimeMillis();

			// Walking backwards lets entries be removed without skipping the next one.
			for (int i = this.pendingRequests.size() - 1; i >= 0; i--) {

				// get the current request and compare the expiry time to now
				PendingLocationRequest request = (PendingLocationRequest) this.pendingRequests.elementAt(i);

				// only remove requests which have actually expired
				if (request.expiryTime <= now) {
					this.pendingRequests.removeElement(request);

					// create the result list lazily
					if (result == null) {
						result = new Vector();
					}
					result.addElement(request);
				}
			}

			// stop the scheduler if there are no more requests to process
			if (this.pendingRequests.size() == 0) {
				// No pending requests are left, so the scheduler stops calling this task.
				this.scheduler.removeTask(this);
			}
		}

		// notify all of the objects who have requested for location
		if (result != null) {
			// Listeners run after the lock is released, so a slow callback does not block other
			// threads using the request list.
			for (int i = 0; i < result.size(); i++) {
				PendingLocationRequest request = (PendingLocationRequest) result.elementAt(i);
				// Expiry is reported as a null fix with status 1.
				request.listener.onLocationResult(null, 1);
			}
		}
	}

	/**
	 * Returns the most recent location, or a default location if none is known.
	 * 
	 * @return the last fix
	 */
	@Override
	final public LocationFix getLocation() {

		// returns the last good fix based on the best available data
		return getLocationOrDefault(false);
	}

	/**
	 * Returns the most recent position fix that is within a certain age requirement.
	 * 
	 * @param maxAge
	 *            the max time span to the current time
	 * @param maxStale
	 *            the max time span to the last cached location fix
	 * @return the most recent location fix
	 */
	@Override
	final public LocationFix getLocationWithin(int maxAge, int maxStale) {

		LocationFix best = null;

		long now = System.currentTimeMillis();
		// maxAge is widened to long, so Integer.MAX_VALUE reaches back about 24.8 days without
		// overflow. At now 1000000 and maxAge 30000, a timestamp of 97500 (975000 ms) qualifies.
		long minFixTime = now - maxAge;
		long minLocationTime = now - defaultMaxAgeMillis;
		long timestamp = 0;

		// get the current fix from the location source
		GpsData[] positionBeforeBlocking = new GpsData[1];
		positionBeforeBlocking[0] = this.gpsFactory.createDefaultFix();

		// if this is a normal fix, then make sure that it is not stale
		if (this.gpsSource.countSatellitesChecked(1, positionBeforeBlocking, false) > 0) {

			// return the fix if it meets the maxAge requirements
			timestamp = positionBeforeBlocking[0].getTimestamp() * 10L;
			if (timestamp > minFixTime || positionBeforeBlocking[0].getReceiveTime() > minFixTime) {
				best = new CachedFix(0);
				((CachedFix) best).position = positionBeforeBlocking[0];
			}
		}

		// try to get the most recent fix if we did not meet the requirements
		// using the cached fix
		if (best == null) {
			if (this.gpsSource.updateSatellites(1, positionBeforeBlocking) > 0) {

				timestamp = positionBeforeBlocking[0].getTimestamp() * 10L;

				if (timestamp > minLocationTime || positionBeforeBlocking[0].getReceiveTime() > minLocationTime) {
					best = CachedFix.create(0);
					((CachedFix) best).position = positionBeforeBlocking[0];
				}
			}
		}

		// check if we should query for the last good fix
		if (best == null) {

			// The address cache is consulted only when the last fix is missing or more than 5 s
			// old, which limits lookups on repeated calls.
			if (this.lastFix == null || this.lastFix.position == null || this.lastFix.position.getTimestamp() * 10L < now - (5000L)) {

				// read the possible values out of the cache
				CachedFix fix = LocationCache.getInstance().fetch();

				if (fix != null) {
					this.lastFix = fix;
				}
			}
		}

		// fall back to the last fix
		if (best == null && this.lastFix != null && this.lastFix.position != null) {

			// check that the last fix meets the requirements
			timestamp = (this.lastFix.position.getTimestamp() * 10L);

			boolean isFresh = timestamp > now - maxStale;

			if (isFresh) {

				best = this.lastFix;

				// check if the last good fix is more recent than last fix
				if (false) {
					if (this.lastGoodFix == null) {
						ensureLastGoodFix();
					}

					if (this.lastGoodFix != null && this.lastGoodFix.position != null && timestamp < this.lastGoodFix.position.getReceiveTime()) {
						best = this.lastGoodFix;
					}
				}
			}
		}

		// cache the best fix if one was found
		if (best != null) {
			// Every fix handed out becomes lastGoodFix, which start() persists.
			this.lastGoodFix = (CachedFix) best;
		}

		return best;
	}

	/**
	 * Return the last known location fix, or return the default fix if unknown.
	 *
	 * @param allowNull the flag indicating if null can be returned
	 * @return the last known position
	 */
	@Override
	final public LocationFix getLocationOrDefault(boolean allowNull) {

		// check for the location without regard to any age specification
		LocationFix best = getLocationWithin(Integer.MAX_VALUE, Integer.MAX_VALUE);

		// fall back to the stored last good fix
		if (best == null) {
			// Nothing current: use the stored fix, reading it from storage on first use.
			ensureLastGoodFix();
			best = this.lastGoodFix;
		}

		boolean isDefault;

		// create a default fix if all else fails
		if (best == null) {
			best = createDefaultFix();
			isDefault = true;
		} else {
			isDefault = false;
		}

		// a fix at the map center without speed and altitude is treated as a default fix
		if (isDefault == false && best != null) {
			GpsData data = best.getPosition();
			int[] coords = MapLocationTracker.getMapCenterCoords(true);
			int latitude = coords[0];
			int longitude = coords[1];
			// A map-center fix with zero speed and altitude cannot be told from the default, so it
			// is handled as one.
			if (data.getLatitude() == latitude && data.getLongitude() == longitude && data.getHeading() == 0 && data.getAltitude() == 0) {
				isDefault = true;
			}
		}

		// set the best position to null to signal nothing useable
		if (isDefault) {
			// With allowNull the caller gets null instead of a default; otherwise a fresh default
			// with the current time.
			if (allowNull) {
				best = null;
			} else {
				best = createDefaultFix();
			}
		}
		return best;
	}

	/**
	 * Returns the most recent position fix based on the specified requirements. If a fix is not found immediately, then one is requested. The request is timed out if the time is exceeded.
	 * 
	 * @param maxAge
	 *            the max time span to the current time
	 * @param maxStale
	 *            the max time span to the last cached location fix
	 * @param timeout
	 *            the time to stay in the request
	 * @param listener
	 *            the listener to notify
	 */
	@Override
	final public void requestLocation(int maxAge, int maxStale, long timeout, LocationCallback listener) {

		LocationFix fix = getLocationWithin(maxAge, maxStale);

		if (fix != null) {
			// A fix already available is reported at once on the caller's thread.
			listener.onLocationResult(fix, 0);
		} else {

			// lock to prevent the scheduler thread from exiting without the
			// length check
			synchronized (this.requestLock) {
				// timeout is counted from now, in milliseconds.
				long expires = System.currentTimeMillis() + timeout;
				PendingLocationRequest request = new PendingLocationRequest(listener, expires);
				request.maxAge = maxAge;
				request.maxStale = maxStale;
				// The task is added only for the first pending request, so it is not added again
				// while requests wait.
				if (this.pendingRequests.size() == 0) {
					this.scheduler.addTask(this);
				}
				this.pendingRequests.addElement(request);
			}
		}
	}

	/**
	 * Cancels the existing request.
	 * 
	 * @param listener
	 *            the listener handling the location request
	 */
	@Override
	final public void cancelRequest(LocationCallback listener) {
		synchronized (this.requestLock) {

			for (int i = this.pendingRequests.size() - 1; i >= 0; i--) {

				PendingLocationRequest request = (PendingLocationRequest) this.pendingRequests.elementAt(i);

				// only remove requests that have the matching listener
				if (request.listener == listener) {
					// Matching is by identity, and every request from this listener is removed.
					this.pendingRequests.removeElementAt(i);
				}
			}

			// stop the scheduler if there are no more requests to process
			if (this.pendingRequests.size() == 0) {
				this.scheduler.removeTask(this);
			}
		}
	}

	/**
	 * Callback when a fix was received from the server.
	 * 
	 * @param fix
	 *            the current fix
	 */
	protected final void onFixReceived(LocationFix fix) {

		// notify the refresher that the position updated
		this.refresher.setCountAttempts(false);

		// store the most recent position fix
		if (fix.getType() == 1) {
			// Only type 1 fixes replace lastFix; fixes from the server are built with that type.
			this.lastFix = (CachedFix) fix;
		}

		// Runs a matching pass right away instead of waiting for the next scheduled one.
		long now = System.currentTimeMillis();

		// notify the pending requests
		onDue(now);
	}

	/**
	 * Requests for a new fix from the server
	 */
	final public boolean requestFromServer(int bearing) {

		// The response returns to serverRequester's onResponse, which stores the fix and calls
		// onFixReceived.
		ServerFixListener listener = this.serverRequester;

		// look up the connection of the location search service
		ConnectionInfo connection = listener.comm.getServiceLocator().createHostByAction("LocationSearch");

		// create and send the request
		listener.module.createGpsRequest(connection, listener.comm, listener.dataFactory, listener.gpsFactory, listener).requestLocationSearch();

		// return that server request was not rejected
		return true;
	}

	/**
	 * @see com.fenvovel.location.LocationProvider#start()
	 */
	@Override
	final public void start() {

		// check if we have a location to cache
		if (this.lastGoodFix == null) {
			return;
		}

		// A fix at the map center is the default and is not persisted.
		int[] coords = MapLocationTracker.getMapCenterCoords(true);
		int latitude = coords[0];
		int longitude = coords[1];

		// only store the fix if it is not at the map center
		if (this.lastGoodFix == null || this.lastGoodFix.position.getLatitude() != latitude || this.lastGoodFix.position.getLongitude() != longitude) {

			// lock the stash so that someone cannot read data while this is
			// going on
			synchronized (this.cacheLock) {

				// store the last good fix
				DataBuffer data = this.lastGoodFix.toData(this.dataFactory);
				// Key 1029 is the one ensureLastGoodFix() reads back.
				ServerProxyRegistry.getInstance().getMap().putRecord(1029, data);
				ServerProxyRegistry.getInstance().getMap().flush();
			}
		}
	}

	/**
	 * @see com.fenvovel.framework.thread.Schedulable#setLastRun(long)
	 */
	@Override
	final public void setLastRun(long nextCheck) {
		// The scheduler's value is returned as is by getLastRun().
		this.updateInterval = nextCheck;
	}

	/**
	 * @see com.fenvovel.location.LocationProvider#stop()
	 */
	@Override
	final public void stop() {

		// Pending listeners are dropped without a callback.
		synchronized (this.requestLock) {

			// clear all requests
			this.pendingRequests.removeAllElements();

			// stop the scheduler since there are no more requests to process
			this.scheduler.removeTask(this);
		}
	}

	/**
	 * @see com.fenvovel.framework.thread.Schedulable#onDue(long)
	 */
	@Override
	final public void onDue(long lastRun) {

		// clean up the request list with all pending requests that are notified in this pass
		Vector result = null;

		// remove all of the entries that were found in this pass
		synchronized (this.requestLock) {

			// Each request is rechecked with its own maxAge and maxStale.
			for (int i = this.pendingRequests.size() - 1; i >= 0; i--) {

				PendingLocationRequest request = (PendingLocationRequest) this.pendingRequests.elementAt(i);

				// check if there is an active fix for this request
				LocationFix fix = getLocationWithin(request.maxAge, request.maxStale);

				// if a fix was found, then set the fix into the request
				if (fix != null) {
					request.fix = fix;
					this.pendingRequests.removeElement(request);

					// create the result list lazily
					if (result == null) {
						result = new Vector();
					}
					result.addElement(request);
				}
			}

			// stop the scheduler if there are no more requests to process
			if (this.pendingRequests.size() == 0) {
				this.scheduler.removeTask(this);
			}
		}

		// notify all the response handlers that we have found a match
		if (result != null) {
			// Expired requests are handled only on passes where nothing matched, so an expired
			// request may wait one more pass.
			for (int i = 0; i < result.size(); i++) {
				PendingLocationRequest request = (PendingLocationRequest) result.elementAt(i);
				request.listener.onLocationResult(request.fix, 0);
			}
		} else {

			// notify all of the requests that expired
			notifyExpired();
		}
	}

	/**
	 * @see com.fenvovel.location.LocationProvider#refresh()
	 */
	@Override
	final public void refresh() {
		this.refresher.start();
	}

	/**
	 * Sets that we should start or resume cell updates without an error.
	 */
	protected final void resume() {
		this.refresher.setCountAttempts(true);
	}

	/**
	 * @see com.fenvovel.framework.thread.Schedulable#getLastRun()
	 */
	@Override
	final public long getLastRun() {
		return this.updateInterval;
	}

	/**
	 * @see com.fenvovel.framework.thread.Schedulable#getInterval()
	 */
	@Override
	final public long getInterval() {

		synchronized (this.requestLock) {

			long next = System.currentTimeMillis();
			// Returns the delay until the earliest expiry, capped at 1000 ms; with no requests it
			// is 1000, and an expired request gives zero or less. Requests due in 300 and 5000 ms
			// give 300.
			long result = Long.MAX_VALUE;

			for (int i = this.pendingRequests.size() - 1; i >= 0; i--) {

				PendingLocationRequest request = (PendingLocationRequest) this.pendingRequests.elementAt(i);

				// find the request that will expire first in time to now
				long diff = request.expiryTime - next;

				if (diff < result) {
					result = diff;
				}
			}

			// run again in at most one second
			if (result > 1000) {
				result = 1000;
			}

			return result;
		}
	}
}
