package com.fenvovel.navservice.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.fenvovel.navservice.model.App;

/**
 * Reads GPS fixes from the platform's location provider. The App is the service's Context.
 */
public final class GpsReaderJsr179 extends GpsReader implements LocationListener {
	private LocationManager manager;

	public GpsReaderJsr179(App app) {
		super(app);
		manager = (LocationManager) ((Context) app).getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	protected final void startReading() {
		log("start reading");
		try {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this,
					Looper.getMainLooper());
		} catch (RuntimeException e) {
			log("no GPS: " + e);
			ready = false;
		}
	}

	@Override
	protected final void stopReading() {
		log("stop reading");
		manager.removeUpdates(this);
	}

	@Override
	public final void onLocationChanged(Location location) {
		deliver(new GpsFix(location.getTime(), location.getLatitude(), location.getLongitude(),
				(int) location.getBearing(), (int) location.getSpeed(),
				(int) location.getAltitude(), (int) location.getAccuracy()));
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onProviderDisabled(String provider) {
	}
}
