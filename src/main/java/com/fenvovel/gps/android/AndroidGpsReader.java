/*
 * Receives Android location callbacks through GpsLocationListener and turns GPS locations into
 * fixed-point GpsData. A small predict-correct filter supplies speed and heading, and each fix
 * passes a noise filter before it enters the base-class ring buffer. A separate five-slot ring
 * holds network locations. initWithContext must run before start, because start does nothing
 * without a location manager. Callers either pull fixes with countSatellites and its variants, or
 * register a request that onDue later answers through the callback. countSatellites also acts as a
 * watchdog that restarts updates when there has been no activity for 45 s. startLock guards
 * listener registration, and the base lock is held when publishPoint writes the GPS buffer.
 */
package com.fenvovel.gps.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.cli.CliHelper;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsListener;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.gps.SatelliteListener;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.thread.Task;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.trace.TraceLogger;
import com.fenvovel.gps.BaseGpsSource;
import com.fenvovel.gps.GpsFix2;
import com.fenvovel.gps.GpsTrackFilter2;

/**
 * A reader that reads GPS location from Android location services.
 */
public final class AndroidGpsReader extends BaseGpsSource implements GpsService
{
	/** Android context. */
	private Context	context	= null;

	/** Android location manager. */
	private LocationManager locationManager = null;

	/** GPS listener. It will be Android location listener. */
	private LocationListener gpsListener;

	/** GPS network listener. It will be Android location listener. */
	private LocationListener networkListener;

	/** Time, in milliseconds, of the last location update or provider activity. */
	long lastFixTime = 0;

	/** Network location if any. */
	GpsData networkFix;

	/** Buffer of recent network locations. */
	GpsData[] networkFixes;
	/** Next network fix entry index. */
	int ringIndex;

	/**
	 * Decides in publishPoint whether a fix is kept, and may rewrite the fix's timestamp before it
	 * is stored.
	 */
	private GpsTrackFilter2 noiseEliminator = new GpsTrackFilter2();
	/**
	 * True while location updates are requested from the Android location
	 * provider.
	 */
	private boolean started;

	/**
	 * Serializes start and stop while they register or remove the Android listeners and flip
	 * started.
	 */
	private Object startLock = new Object();

	/**
	 * Set once in initWithContext. When false, start registers only the GPS provider and
	 * networkFixes stays null.
	 */
	private boolean supportNetworkProvider;

	/**
	 * Watchdog limit for countSatellites: 3 * 1000 * 15 = 45000 ms without a fix, a start or an
	 * AVAILABLE status before updates are restarted.
	 */
	private long fixTimeoutMillis = 3 * 1000 * 15;

	private static boolean debugFlag = false;

	/**
	 * When false, countSatellites skips the watchdog restart entirely.
	 */
	private static boolean timeoutEnabled = true;

	private boolean unusedFlag = false;

	/**
	 * Chooses in request between the caller's expiration and a fixed three-minute deadline.
	 */
	private static boolean useCustomTimeout = true;

	private long lastUpdateTime = 0;

	private CliHelper commandLine = new CliHelper();

	/**
	 * Lookup table used by sinLookup, scaled by 8192, one entry per 4 degrees.
	 */
	private static final int[] sinTable = { 8192, 8212, 8273, 8375, 8522, 8718, 8967, 9278, 9660, 10126, 10694, 11388, 12243, 13306,
			14650, 16384, 18687, 21868, 26510, 33862, 47176, 78371, 234731, 234731, };

	/**
	 * Estimate updated by handleGpsLocation. Its altitude field holds the speed magnitude of the
	 * velocity vector and its heading holds the vector angle, not values read from Android.
	 */
	FilterState filterState;

	/**
	 * Gain per time-gap bucket for the latitude correction. Each entry is applied as entry * error
	 * >> 13, so 8192 would take the whole error.
	 */
	final int[] latCoeffA =
	{	4996, 7124, 7854, 8070, 8140, 8167, 8178, 8184,};

	/**
	 * Same bucketed gain, used for the longitude correction.
	 */
	final int[] lonCoeffA =
	{	4669, 6897, 7756, 8031, 8122, 8158, 8173, 8181,};

	/**
	 * Gain that feeds the latitude error into velocityX.
	 */
	final int[] latCoeffB =
	{	16373, 18931, 15966, 12784, 10442, 8770, 7543, 6612,};

	/**
	 * Gain that feeds the longitude error into velocityY, despite its prefix.
	 */
	final int[] latCoeffC =
	{	17191, 20849, 18146, 14722, 12083, 10168, 8753, 7675,};

	/**
	 * Last fix received.
	 */
	protected GpsData currentFix;

	/**
	 * Set together with singleFixPending by request when exactly one fix is asked for; other
	 * counts clear the pending flag.
	 */
	private long singleFixStartTime;
	
	private boolean singleFixPending;

	/** Prevents public instantiation. */
	protected AndroidGpsReader(BitOps mDataStore, TaskScheduler mTaskScheduler, PhoneStateHandler mPhoneStateHandler,
			CapabilityQuery mCapabilityQuery, TraceLogger mTraceLogger, Account mAccountInformation)
	{
		// The base class is built with a zero byte and a null second argument.
		super((byte) 0, null, mDataStore, mTaskScheduler, mPhoneStateHandler, mCapabilityQuery, mTraceLogger,
				mAccountInformation);
		log("GPS Event >> Android GPS Reader :: just after super construct");
		// Scratch fix reused for every GPS location. handleGpsLocation fills it and publishPoint
		// copies it, so the same object can be refilled on the next callback.
		currentFix = new GpsFix2();
		filterState = new FilterState();
		// Zeroes the filter's position, velocity and derived fields before any location arrives.
		filterState.setFix(0, 0, 0, 0, 0, 0, 0, mDataStore);
		log("GPS Event >> Android GPS Reader :: finish construct");
	}

	/**
	 * Answers a pending request with the newest network fix, but only if its getReceiveTime is within
	 * 60 s of now.
	 */
	private void deliverCachedFix(SatelliteListener satelliteListener)
	{
		// networkFixes exists only once a network listener has been created in start. Without it
		// nothing is delivered and the callback stays pending.
		if (this.networkFixes != null)
		{
			int networkMatches = 0;
			long actualTime = System.currentTimeMillis();
			// Asks for one entry from the network ring, starting from ringIndex. The 5 must match
			// the ring size GpsLocationListener allocates.
			networkMatches = copyRecentPoints(1, requestBuffer, lock, ringIndex, 5, networkFixes);
			if (networkMatches == 1 && requestBuffer[0] != null)
			{
				// A network fix received 45 s ago passes this check. One received 90 s ago is not
				// used, and the callback stays set.
				if (Math.abs(actualTime - requestBuffer[0].getReceiveTime()) < 1000 * 60)
				{
					// Clearing the callback before calling it keeps onDue from answering the same
					// request twice.
					this.callback = null;
					satelliteListener.onSatelliteData(requestBuffer, 1, (byte) 0);
				}
			}
		}
	}

	static void log(String msg)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(System.currentTimeMillis());
		sb.append(" :: ");
		sb.append(msg);
		sb.append("\r\n");
	}

	/**
	 * Returns true for any non-null location. The latitude and longitude written to gpsData are
	 * the raw measured values; the filter only supplies the speed and heading values.
	 */
	static boolean handleGpsLocation(AndroidGpsReader reader, Location loc, GpsData gpsData, BitOps mBitOps)
	{
		boolean pointUsed = false;

		if (loc != null)
		{
			FilterState fs = reader.filterState;
			// Coordinates become integers in units of 1e-5 degrees, so 51.5 degrees becomes
			// 5150000.
			int lat = (int) (loc.getLatitude() * 100000);
			int lon = (int) (loc.getLongitude() * 100000);
			// The cast binds before the multiply, so a speed of 3.7 gives 3 * 9 = 27. This value
			// is used for the filter only when the filter is reset.
			int accuracy = (int) loc.getSpeed() * 9;
			// Location time in milliseconds divided by 10, so delta counts hundredths of a second
			// and the 600 limit is 6 s.
			long age = loc.getTime() / 10;

			// The newest stored fix sits one slot behind bufferIndex; an index of 0 wraps to the
			// last slot.
			int priorIndex = reader.bufferIndex - 1;
			if (priorIndex < 0) priorIndex = reader.buffer.length - 1;
			GpsData prevState = reader.buffer[priorIndex];
			long delta = 0;

			if (prevState != null)
			{
				delta = age - prevState.getTimestamp();
				// Gaps under 600, including negative ones, go through the predict-correct step. A
				// gap of exactly 600 matches neither this branch nor the reset branch, so the
				// filter is left unchanged.
				if (delta < 60 * 10)
				{
					// Predicts by moving the position by velocity * delta, scaled down by 2^10.
					int predLat = (int) (fs.getLatitude() + ((fs.velocityX * delta) >> 10));
					fs.setLatitude(predLat);
					// The longitude step is scaled by sinLookup of roughly the latitude in whole
					// degrees, since (lat * 21) >> 21 turns 4500000 into 45.
					int predLon = (int) (fs.getLongitude() + ((sinLookup((lat * 21) >> 21) * fs.velocityY * delta) >> 23));
					fs.setLongitude(predLon);
					int errLat = lat - fs.getLatitude();
					int errLon = lon - fs.getLongitude();
					// Buckets the gap in steps of 128 after an offset of 64. Delta 100 gives 0,
					// delta 400 gives 336 >> 7 = 2, and gaps below 64 clamp to 0. Gaps under 600
					// reach at most bucket (599 - 64) >> 7 = 4.
					int index = (int) (delta - 64) >> 7;
					index = Math.max(index, 0);
					index = Math.min(index, reader.latCoeffA.length - 1);
					// Pulls the prediction toward the measurement by gain/8192 of the error; in
					// bucket 0, latitude takes 4996/8192, about 61 percent.
					predLat += (reader.latCoeffA[index] * errLat) >> 13;
					fs.setLatitude(predLat);
					predLon += (reader.lonCoeffA[index] * errLon) >> 13;
					fs.setLongitude(predLon);
					// Velocity learns from the same errors, so a steady offset between prediction
					// and measurement changes the velocity estimate on later fixes.
					fs.velocityX += (errLat * reader.latCoeffB[index]) >> 13;
					fs.velocityY += (reader.latCoeffC[index] * errLon) >> 13;
					// Stores the speed magnitude in the altitude field. Heading is refreshed only
					// above 40, so angles from very small velocity vectors are not used.
					fs.setAltitude(reader.dataStore.vectorLength(fs.velocityX, fs.velocityY));
					if (fs.getAltitude() > 40)
						fs.setHeading(reader.dataStore.vectorAngle(fs.velocityX, fs.velocityY));
				}
			}

			// Reset path: with no previous fix, or a gap over 6 s, the filter jumps to the
			// measurement with zero velocity.
			if (prevState == null || delta > 60 * 10)
			{
				fs.setLatitude(lat);
				fs.setLongitude(lon);
				fs.velocityX = 0;
				fs.velocityY = 0;
				fs.setAltitude(accuracy);
				fs.setHeading(0);
			}
		}
		int altitude = 0;
		int status = 0;
		// Without both an Android bearing and an Android speed, the filter's speed and heading are
		// reported. Otherwise Android's values win, except that a speed above 70 falls back to the
		// filter speed.
		if (loc != null && !loc.hasBearing() && !loc.hasSpeed())
		{
			altitude = reader.filterState.getAltitude();
			status = reader.filterState.getHeading();
		}
		else if (loc != null)
		{
			// For example, speed 12.4 gives 12 * 9 = 108, and bearing 270.9 gives 270.
			altitude = (int) loc.getSpeed() * 9;
			status = (int) loc.getBearing();
			if (loc.getSpeed() > 70)
			{
				altitude = reader.filterState.getAltitude();
			}
		}

		if (loc != null)
		{
			pointUsed = true;
			// Refreshing lastFixTime here keeps the countSatellites watchdog from restarting
			// updates.
			reader.lastFixTime = System.currentTimeMillis();
			long timeStamp = loc.getTime() / 10;
			int latE5 = (int) (loc.getLatitude() * 100000);
			int lonE5 = (int) (loc.getLongitude() * 100000);
			// Accuracy is truncated first, then scaled by 7358 >> 13, so an accuracy of 10 gives
			// 73580 >> 13 = 8.
			int correctedAccuracy = ((int) loc.getAccuracy() * 7358) >> 13;
			gpsData.setFix(timeStamp, latE5, lonE5, altitude, status, 0, correctedAccuracy, mBitOps);
			if (loc.getExtras() != null)
			{
				// Bundle.getInt returns 0 for a missing key, so a missing "satellites" value falls
				// through to "NumSatellite". Both values are cast to byte.
				byte satelliteNumber = (byte) loc.getExtras().getInt("satellites");
				if (satelliteNumber <= 0)
				{
					byte inUse = (byte) loc.getExtras().getInt("NumSatellite");
					if (inUse > 0)
					{
						satelliteNumber = inUse;
					}
				}
				gpsData.setQuality(satelliteNumber);
			}
			else
			{
				// Without extras, quality is ranked from the corrected accuracy. A value of 20
				// falls in (15, 25] and gives 3, 5 or less gives 5, and over 45 gives 0.
				byte quality = 0;
				if (correctedAccuracy > 45)
				{
					quality = 0;
				}
				else if (correctedAccuracy > 35)
				{
					quality = 1;
				}
				else if (correctedAccuracy > 25)
				{
					quality = 2;
				}
				else if (correctedAccuracy > 15)
				{
					quality = 3;
				}
				else if (correctedAccuracy > 5)
				{
					quality = 4;
				}
				else
				{
					quality = 5;
				}
				gpsData.setQuality(quality);
			}
			// lastStatus takes the bearing only when the reported speed value is above the fix's
			// threshold.
			if (altitude > gpsData.getThreshold())
				reader.lastStatus = status;

			loc.getAltitude();
			System.currentTimeMillis();
			loc.getTime();
			loc.getAccuracy();
			loc.hasBearing();
			loc.hasAccuracy();

			loc.hasSpeed();
			loc.getSpeed();
			loc.getBearing();
		}
		return pointUsed;
	}

	/**
	 * Folds the argument into 0..90 and interpolates linearly between neighbouring table entries
	 * four units apart. For 10, top is 2 and bot is 2, giving (8273*2 + 8375*2) >> 2 = 8324.
	 */
	private static int sinLookup(int sixteenthDegrees)
	{
		if (sixteenthDegrees < 0) sixteenthDegrees = -sixteenthDegrees;
		sixteenthDegrees = sixteenthDegrees % 360;
		// Values over 180 are mirrored to 360 minus the value.
		if (sixteenthDegrees > 2 * 90) sixteenthDegrees = 2 * 180 - sixteenthDegrees;
		int sign = 1;

		// Values in 91..180 are mirrored around 90 and returned negated.
		if (sixteenthDegrees > 90)
		{
			sixteenthDegrees = 90 * 2 - sixteenthDegrees;
			sign = -1;
			return sign * sinLookup(sixteenthDegrees);
		}

		int top = (sixteenthDegrees / 4);
		int bot = (sixteenthDegrees - (top * 4));
		int sinA = sinTable[top];
		// After folding, top is at most 22, so top + 1 stays inside the 24-entry table.
		int sinB = sinTable[top + 1];

		int sinU = sinA * (4 - bot) + sinB * (bot);
		int sinV = sinU >> 2;

		return sign * sinV;
	}

	/**
	 * Keeps a network location only when it is not exactly 0,0 and its corrected accuracy is at
	 * most 2000. A reported accuracy of 2300 gives 2300 * 7358 >> 13 = 2065 and is dropped.
	 */
	static boolean acceptNetworkLocation(Location loc, GpsData accuracyEstimate, BitOps mBitOps)
	{
		boolean pointUsed = false;
		if (loc != null)
		{
			long age = loc.getTime() / 10;
			int lat = (int) (loc.getLatitude() * 100000);
			int lon = (int) (loc.getLongitude() * 100000);
			if (lat != 0 || lon != 0)
			{
				int accuracy = ((int) loc.getAccuracy() * 7358) >> 13;
				if (accuracy <= 2000)
				{
					accuracyEstimate.setFix(age, lat, lon, 0, 0, 0, accuracy, mBitOps);
					// Marks the entry with mode 1, the same mode the network ring slots are
					// created with.
					accuracyEstimate.setMode((byte) 1);
					pointUsed = true;
				}
			}
		}
		return pointUsed;
	}

	/**
	 * Each call first checks for a stalled provider, then copies the newest GPS fixes into target.
	 */
	@Override
	public final int countSatellites(int fixesNeeded, GpsData[] target)
	{
		if (timeoutEnabled)
		{
			if (locationManager != null)
			{
				if (started)
				{
					if (System.currentTimeMillis() - lastFixTime > fixTimeoutMillis)
					{
						log("GPS Event >> [FATAL]GPS time out and start ");
						// The restart blocks the caller for the 200 ms sleep in stop.
						stop();
						start();
					}
				}
			}
		}
		// Returns how many fixes copyRecentPoints placed, which can be fewer than fixesNeeded.
		return copyRecentPoints(fixesNeeded, target, lock, bufferIndex, bufferSize(), buffer);
	}

	@Override
	public final int countSatellitesChecked(int fixesNeeded, GpsData[] target, boolean useNetwork)
	{
		int realCount = countSatellites(fixesNeeded, target);
		// Only the shortfall is requested from the network ring, and only when the caller allows
		// network fixes and a network listener exists.
		if (realCount < fixesNeeded && useNetwork && networkFixes != null)
		{
			int remaining = fixesNeeded - realCount;
			realCount += copyRecentPoints(remaining, target, lock, ringIndex, networkFixes.length,
					networkFixes);
		}
		return realCount;
	}

	@Override
	public final Task request(int fixCount, GpsData[] accumulator, long expiration, SatelliteListener callback)
	{
		// A zero or negative count, or one larger than the accumulator, leaves any earlier request
		// in place. The method always returns null; results arrive through the callback from
		// onDue.
		if (fixCount > 0 && fixCount <= accumulator.length)
		{
			this.callback = callback;
			this.maxCount = fixCount;
			this.requestBuffer = accumulator;
			// With useCustomTimeout true, an expiration of 30000 puts the deadline 30 s from now.
			deadline = System.currentTimeMillis();
			if (useCustomTimeout)
			{
				deadline = deadline + expiration;
			}
			else
			{
				deadline = deadline + 1000 * 60 * 3;
			}
			if(fixCount == 1)
			{
				this.singleFixPending = true;
				this.singleFixStartTime = System.currentTimeMillis();
			}
			else
				this.singleFixPending = false;
		}
		return null;
	}

	@Override
	public final void onComplete()
	{
		super.onComplete();
	}

	@Override
	public final void onProgress(int progress)
	{
		super.onProgress(progress);
	}

	protected final void initWithContext(Context context, boolean checkNetworkProvider)
	{
		log("GPS Event >> Android GPS Reader :: before init");
		// Runs only once. A second call or a null context returns at once, so the network flag
		// given first sticks.
		if (this.context != null || context == null)
		{
			// already initialized or no context given
			return;
		}
		this.context = context;
		this.supportNetworkProvider = checkNetworkProvider;
		// capability 1 reporting 997 skips the location manager setup
		if (this.context == null || (handsetInfo != null && handsetInfo.queryCapability(1) == 997))
		{
			return;
		}
		try
		{
			// Sets the base freshness window of 3000 ms that onDue multiplies.
			setStaleMillis(3000);
			LocationManager lmgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			this.locationManager = lmgr;
		}
		catch (Throwable t)
		{
			// catch all errors during init.
			log("GPS Event >> [FATA] exception in init Android GPS reader");
			// onStatusChanged stops updating state once it is 23. locationManager stays null, so
			// start does nothing.
			this.state = 23;
		}

		log("GPS Event >> GPS Event >> Android GPS Reader :: after init");
	}

	@Override
	public final int updateSatellites(int mode, GpsData[] target)
	{
		// Ignores mode and returns at most one network fix, or 0 when no network listener exists.
		int realCount = 0;
		if (networkFixes != null)
		{
			int remaining = 1;
			realCount += copyRecentPoints(remaining, target, lock, ringIndex, networkFixes.length,
					networkFixes);
		}
		return realCount;
	}

	@Override
	public final synchronized void setStaleMillis(int mlliseconds)
	{
		// Zero or negative values are ignored, keeping the previous window.
		if (mlliseconds > 0)
		{
			super.setStaleMillis(mlliseconds);
		}
	}

	@Override
	protected final void publishPoint(GpsData fix)
	{
		long timestampBefore = fix.getTimestamp();
		boolean isValidGpsFix = noiseEliminator.addPoint(fix);
		// Rejected fixes are only logged; they are never stored or passed to listeners.
		if(!isValidGpsFix)
			log("GPS Event >> GPS fix is filtered out by GPS noise eliminator :: loc time :: " + fix.getReceiveTime());
		long timestampAfter = fix.getTimestamp();
		if(timestampBefore != timestampAfter)
			log("GPS Event >> GPS timestamp changed by GPS eliminator from " + timestampBefore + " to " + timestampAfter);
		// The slot index is captured before the increment, so listeners get the entry just
		// written.
		int targetLocation = bufferIndex;
		int listenerIndex;
		if(isValidGpsFix)
		{
			synchronized (lock)
			{
	
				// Stored fixes always carry a quality of at least 1.
				if (fix.getQuality() <= 0)
				{
					fix.setQuality((byte) 1);
				}
	
				buffer[bufferIndex].copyFrom(fix);
				bufferIndex++;
				if (bufferIndex >= buffer.length)
				{
					bufferIndex = 0;
				}
			}
			// Listeners run outside the lock, each in its own try, so one throwing listener does
			// not stop the rest.
			for (listenerIndex = 0; listenerIndex < listeners.size(); listenerIndex++)
			{
				try
				{
					GpsListener listener = (GpsListener) listeners.elementAt(listenerIndex);
					listener.onFix(buffer[targetLocation]);
				}
				catch (Throwable t)
				{
				}
			}
		}
	}

	@Override
	public final void onDue(long lastRun)
	{
		// Requests for more than one fix use the base-class handling; this branch answers only
		// requests of one fix or fewer.
		if(maxCount > 1)
		{
			super.onDue(lastRun);
		}
		else
		{
			SatelliteListener cb = this.callback;
			long actualTime = System.currentTimeMillis();
			if (cb != null)
			{
				if (actualTime <= this.deadline)
				{
					// Calling countSatellites here also lets the watchdog restart stalled updates.
					int realCount = countSatellites(this.maxCount, this.requestBuffer);
					if (realCount == this.maxCount)
					{
						// The freshness window grows with the count. With staleMillis 3000 and one
						// fix, the fix must be under 3000 * (1 * 5 + 5) = 30000 ms old.
						if(Math.abs(actualTime - requestBuffer[realCount - 1].getReceiveTime()) < this.staleMillis * (realCount * 5 + 5))
						{
							this.callback = null;
							cb.onSatelliteData(requestBuffer, realCount, (byte) 0);
						}
						else
						{
							// When GPS data is stale, this falls back to a recent network fix if
							// one exists.
							deliverCachedFix(cb);
						}						
					}
					else if(this.state == 37)
					{
						// When state is 37, the partial result goes out with code 36 instead of
						// waiting further.
						this.callback = null;
						cb.onSatelliteData(requestBuffer, realCount, (byte) 36);
					}
					else
					{
						deliverCachedFix(cb);
					}
				}
				else
				{
					// Past the deadline, the request ends with zero fixes and code 36.
					this.callback = null;
					cb.onSatelliteData(requestBuffer, 0, (byte) 36);
				}
			}
		}
	}

	@Override
	public final void start()
	{
		log("GPS Event >> before android GPS reader started, supportNetworkProvider = " + this.supportNetworkProvider);
		if (!started)
		{
			// Without a location manager, start is a no-op, so initWithContext must run first.
			if (locationManager == null)
			{
				return;
			}
			synchronized (startLock)
			{
				// started is set even if the GPS registration below fails, so later start calls do
				// nothing until stop runs.
				started = true;
				if (gpsListener == null)
					gpsListener = new GpsLocationListener(this, LocationManager.GPS_PROVIDER);
				try
				{
					// A minimum time and distance of zero ask for every update, and callbacks are
					// delivered on the main looper.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper
							.getMainLooper());
				}
				catch (Exception ee1)
				{
				}
				// Creating the network listener also allocates networkFixes. Unlike the GPS
				// request, a failure in this request propagates to the caller.
				if (supportNetworkProvider)
				{
					if (networkListener == null)
						networkListener = new GpsLocationListener(this, LocationManager.NETWORK_PROVIDER);
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener,
							Looper.getMainLooper());
				}
				// Resets the watchdog clock so the first countSatellites call does not restart
				// updates at once.
				lastFixTime = System.currentTimeMillis();
			}
			super.start();
		}
		log("GPS Event >> GPS Event >> after android GPS reader started");
	}

	@Override
	public final void stop()
	{
		log("GPS Event >> before android GPS reader stop");
		if (started)
		{
			if (locationManager == null)
			{
				return;
			}
			// The base stop runs before the Android listeners are removed, and started is cleared
			// under startLock.
			super.stop();
			synchronized (startLock)
			{
				if (gpsListener != null)
					locationManager.removeUpdates(gpsListener);
				if (networkListener != null)
					locationManager.removeUpdates(networkListener);
				started = false;
			}
			try
			{
				Thread.sleep(200);
			}
			catch (Throwable t)
			{
			}
		}
		log("GPS Event >> after android GPS reader stop");
	}

	@Override
	public final void pause()
	{
		log("GPS Event >> GPS Event >> destropy android GPS reader");
		this.stop();
	}

	@Override
	public final boolean isReady()
	{
		if (this.locationManager == null)
		{
			// Fetches the location manager if initWithContext did not set it. The result reflects
			// only whether the GPS provider is enabled, not the network provider.
			this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		}
		return this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public final boolean isProviderEnabled()
	{
		return isReady();
	}
}
