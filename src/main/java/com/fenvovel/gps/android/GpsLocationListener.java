/*
 * Bridges Android location callbacks into an AndroidGpsReader, with one instance per provider
 * name. GPS locations are converted by handleGpsLocation into the reader's currentFix and, when
 * used, published through publishPoint. Network locations go through acceptNetworkLocation into
 * networkFix and are copied into the reader's five-slot network ring before listeners are told.
 * Creating a network-provider listener allocates that ring in the reader, replacing any earlier
 * one. Status callbacks for the GPS provider drive the reader's state code and watchdog clock.
 */
package com.fenvovel.gps.android;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsListener;
import com.fenvovel.gps.GpsFix2;

final class GpsLocationListener implements LocationListener
{
	private AndroidGpsReader owner;
	private String provider;
	private int fixCount;
	GpsLocationListener(AndroidGpsReader reader, String mProvider)
	{
		this.owner = reader;
		// Sets the ring size. deliverCachedFix in the reader passes the same 5 as the ring length.
		this.fixCount = 5;
		this.provider = mProvider;
		if (mProvider.equals(LocationManager.NETWORK_PROVIDER))
		{
			this.createNetworkFixes();
		}
	}

	private void createNetworkFixes()
	{
		owner.networkFix = new GpsFix2();
		owner.networkFixes = new GpsData[fixCount];
		for (int i = 0; i < fixCount; i++)
		{
			owner.networkFixes[i] = new GpsFix2();
			owner.networkFixes[i].setMode((byte) 1);
		}
	}

	private void handleNetworkLocation(Location loc)
	{
		if (AndroidGpsReader.acceptNetworkLocation(loc, owner.networkFix, owner.dataStore))
		{
			// The slot is taken before ringIndex advances, so listeners receive the entry just
			// filled; ringIndex wraps after slot 4.
			int targetLocatin = owner.ringIndex;
			owner.networkFixes[owner.ringIndex].copyFrom(owner.networkFix);
			owner.ringIndex++;
			if (owner.ringIndex >= this.fixCount)
			{
				this.owner.ringIndex = 0;
			}
			int listenerIndex;
			// Unlike publishPoint, the ring is written and listeners are called without taking the
			// reader's lock. A throwing listener does not stop the others.
			for (listenerIndex = 0; listenerIndex < owner.listeners.size(); listenerIndex++)
			{
				try
				{
					GpsListener listener =  (GpsListener) owner.listeners.elementAt(listenerIndex);
					listener.onFix(owner.networkFixes[targetLocatin]);
				}
				catch (Throwable t)
				{
				}
			}
		}
	}

	@Override
	public final void onLocationChanged(Location loc)
	{
		AndroidGpsReader.log("GPS Event >> on locaiton change :: provider :: " + this.provider + "," + loc.getLatitude() + "," + loc.getLongitude());
		if (this.provider.equals(LocationManager.GPS_PROVIDER))
		{
			AndroidGpsReader.log("GPS Event >> get new GPS fix");
			if (AndroidGpsReader.handleGpsLocation(owner, loc, owner.currentFix, owner.dataStore))
			{
				// A used GPS fix resets the status code to 0 before publishing.
				this.owner.state = 0;
				this.owner.publishPoint(owner.currentFix);
			}
		}
		else
		{
			AndroidGpsReader.log("GPS Event >> get new network location, " + System.currentTimeMillis());
			this.handleNetworkLocation(loc);
		}
	}

	@Override
	public final void onProviderDisabled(String provider)
	{
	}

	@Override
	public final void onProviderEnabled(String provider)
	{
		if (provider.equals(LocationManager.GPS_PROVIDER))
		{
			// Re-enabling GPS restarts the reader; start does nothing if updates are already
			// running.
			owner.start();
		}
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras)
	{
		AndroidGpsReader.log("GPS Event >> on status changed :: " + provider + " :: status :: " + status +" :: extras :: " + extras);
		// State 23, set when initWithContext fails, is left untouched here.
		if (provider.equals(LocationManager.GPS_PROVIDER) && owner.state != 23)
		{
			if (status == LocationProvider.OUT_OF_SERVICE)
			{
				owner.state = 34;
			}
			else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE)
			{
				owner.state = 15;
			}
			else if (status == LocationProvider.AVAILABLE)
			{
				// An AVAILABLE status counts as activity for the countSatellites watchdog.
				owner.lastFixTime = System.currentTimeMillis();
				owner.state = 0;
			}
		}
	}

}
