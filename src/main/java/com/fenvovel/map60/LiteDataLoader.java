/*
 * Decides whether it is day or night at a map position by computing the sun's rise and set hours
 * in GMT. It then turns that answer into the display mode that a traffic flag asks for. clampIndex
 * must run for a position before isDaytime can answer mode 3, because daytime starts false.
 * dispatchTimedEvents is a separate static router that passes selected child records of a buffer
 * to the map model's location handler.
 */
package com.fenvovel.map60;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.android.ActivityStrings;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.module.ConfigStore;
import com.fenvovel.framework.preference.PreferenceSet;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.util.Calendar;
import java.util.TimeZone;

public final class LiteDataLoader extends MapGeometry {

	private AngleMath solarHelper;

	private boolean daytime;

	LiteDataLoader(ConfigStore configStore, PreferenceSet preferenceSet) {
		super(configStore, preferenceSet);
		if (this.solarHelper == null) {
			this.solarHelper = new AngleMath();
		}
	}

	/**
	 * A null buffer does nothing. Each child's first long is its type, and only types 152, 153 and
	 * 154 are forwarded, in child order.
	 */
	public static void dispatchTimedEvents(DataBuffer buffer) {
		if (buffer != null) {
			for (int index = 0; index < buffer.getChildCount(); index++) {
				DataBuffer record = buffer.getChild(index);
				int type = (int) record.readLong(0);
				if (type == 152 || type == 154 || type == 153) {
					BaseApplication.getInstance().getMapModel().getLocation()
							.handle(record);
				}
			}
		}
	}

	// Computes today's sunrise and sunset (GMT) for the given position and
	// records whether the current time lies between them.
	public final void clampIndex(int latitudeE5, int longitudeE5) {
		// Calendar field numbers 1, 2, 5, 11 and 12 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY and
		// MINUTE. MONTH is zero-based, hence the +1.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		int year = calendar.get(1);
		int month = calendar.get(2) + 1;
		int dayOfMonth = calendar.get(5);
		int hourOfDay = calendar.get(11);
		int minute = calendar.get(12);
		float[] firstTime = new float[1];
		float[] secondTime = new float[1];
		AngleMath solar = this.solarHelper;
		float latitude = (float) (latitudeE5 / 100000.0);
		float longitude = (float) (longitudeE5 / 100000.0);
		// Integer division truncates, so the (month + 9) / 12 term is 1 for months 3 to 12 and 0
		// for months 1 and 2. julianDay counts days from a fixed epoch, and both daily rates below
		// are applied to it.
		int correction = ((month + 9) / 12 + year) * -7 / 4;
		double julianDay = year * 367 + (month * 275 / 9 + correction + dayOfMonth)
				- 730531.5 + 0.5;
		// The field named latitude receives the sun's mean longitude and the field named longitude
		// receives its mean anomaly, both as normalised radian angles.
		solar.latitude = solar
				.normalizeAngle(280.461 * solar.DEG_TO_RAD + 0.9856474
						* solar.DEG_TO_RAD * julianDay);
		solar.longitude = solar
				.normalizeAngle(357.528 * solar.DEG_TO_RAD + 0.9856003
						* solar.DEG_TO_RAD * julianDay);
		double eclipticLongitude = solar.normalizeAngle(solar.latitude
				+ 1.915 * solar.DEG_TO_RAD * Math.sin(solar.longitude) + 0.02
				* solar.DEG_TO_RAD * Math.sin(2.0 * solar.longitude));
		double obliquity = 23.439 * solar.DEG_TO_RAD - julianDay
				* (4.0E-7 * solar.DEG_TO_RAD);
		double yTerm = Math.cos(obliquity) * Math.sin(eclipticLongitude);
		double xTerm = Math.cos(eclipticLongitude);
		double rightAscension;
		// When xTerm is too small to change yTerm, the angle is set straight to plus or minus half
		// pi instead of dividing by xTerm.
		if (yTerm + xTerm == yTerm) {
			if (yTerm >= 0.0) {
				rightAscension = 1.5707963267948966;
			} else {
				rightAscension = -1.5707963267948966;
			}
		} else {
			rightAscension = ActivityStrings.atan(yTerm / xTerm);
			// atan only returns -π/2..π/2, so for a negative xTerm the result is shifted by π into
			// the correct half-plane.
			if (xTerm < 0.0) {
				if (rightAscension <= 0.0) {
					rightAscension += 3.141592653589793;
				} else {
					rightAscension -= 3.141592653589793;
				}
			}
		}
		double declination = ActivityStrings.asin(Math.sin(obliquity)
				* Math.sin(eclipticLongitude));
		double diff = solar.latitude - rightAscension;
		double timeOffsetMinutes = (1.0 - (solar.latitude < solar.PI ? diff
				+ solar.TWO_PI : diff)
				/ solar.TWO_PI) * 1440.0;
		double lat = latitude;
		double zenithTerm = solar.DEG_TO_RAD
				* (0.5 * solar.SCALE_H + solar.SCALE_I);
		double tanDecl = Math
				.tan((lat < 0.0 ? -zenithTerm : zenithTerm) + declination);
		double cosHourArg = Math.tan(lat * solar.DEG_TO_RAD) * tanDecl;
		// Arguments above 0.99999 are clamped to 1 so asin never sees a value over 1. Adding π/2
		// keeps the hour angle between 0 and π.
		double sunriseHourAngle = ActivityStrings
				.asin(cosHourArg > 0.99999 ? 1.0 : cosHourArg) + solar.PI / 2.0;
		double lat2 = latitude;
		double sixDegrees = solar.DEG_TO_RAD * 6.0;
		double cosSetArg = Math
				.tan(declination + (lat2 < 0.0 ? -sixDegrees : sixDegrees))
				* Math.tan(lat2 * solar.DEG_TO_RAD);
		double dayLength = (ActivityStrings
				.asin((cosSetArg > 0.99999 ? 1.0 : cosSetArg))
				+ solar.PI / 2.0 - sunriseHourAngle) * 12.0 / solar.PI;
		solar.bearing = solar.RAD_TO_DEG * sunriseHourAngle / 7.5;
		if (solar.bearing < 1.0E-4) {
			solar.bearing = 0.0;
		}
		double sunriseTime = 12.0 - 12.0 * sunriseHourAngle / solar.PI
				- longitude / 15.0 + timeOffsetMinutes / 60.0;
		double sunsetTime = dayLength
				+ (sunriseHourAngle * 12.0 / solar.PI + 12.0 - longitude / 15.0 + timeOffsetMinutes / 60.0);
		firstTime[0] = (float) sunriseTime;
		secondTime[0] = (float) sunsetTime;
		// Each time is wrapped once into 0..24. A single correction is enough only while the raw
		// value lies within one day of that range.
		if (firstTime[0] >= 24.0) {
			firstTime[0] = (float) (firstTime[0] - 24.0);
		} else if (firstTime[0] < 0.0F) {
			firstTime[0] = (float) (firstTime[0] + 24.0);
		}
		if (secondTime[0] >= 24.0) {
			secondTime[0] = (float) (secondTime[0] - 24.0);
		} else if (secondTime[0] < 0.0F) {
			secondTime[0] = (float) (secondTime[0] + 24.0);
		}
		float low;
		boolean normalOrder;
		float high;
		// If sunrise falls after sunset in GMT, daylight spans midnight, so the two are swapped
		// and the test is inverted. Example: sunrise 22.0 and sunset 10.0 give low 10 and high 22;
		// at now 5.0 the time is outside [10, 22), so daytime is true.
		if (firstTime[0] > secondTime[0]) {
			low = secondTime[0];
			high = firstTime[0];
			normalOrder = false;
		} else {
			low = firstTime[0];
			high = secondTime[0];
			normalOrder = true;
		}
		// Example: 14:30 GMT becomes 14.5.
		float now = (float) (minute / 60.0) + (float) hourOfDay;
		this.daytime = !(now < low) && !(now >= high) ? normalOrder : !normalOrder;
	}

	@Override
	public final boolean isCompactMode() {
		return isDaytime(ServerProxyRegistry.getInstance()
				.getTraffic().getFlag(23));
	}

	@Override
	protected final boolean isDaytime(int value) {
		// Mode 1 forces true, mode 3 follows the last clampIndex result, and every other value
		// yields false.
		return value == 1 || (value == 3 && this.daytime);
	}
}
