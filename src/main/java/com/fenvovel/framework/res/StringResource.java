/*
 * Turns values into display text: distances and lengths in the unit chosen by setUnitIndex, times
 * of day, durations, compass direction names from an angle, phone numbers, stops, and templates
 * filled with parameters.
 */
package com.fenvovel.framework.res;

import com.fenvovel.framework.stops.Stop;

public interface StringResource {
	static final int UNIT_FACTORS[] = new int[] { 12976, 8064 };
	int getUnitIndex();
	String getDirectionName(int angle);	
	String getUnitName();	
	String formatPhoneNumber(String phone);
	String formatLength(int length, boolean withUnit);	
	String getMonthName();
	String formatTemplate(String key, String params[]);
	String formatStop(Stop s);
	String formatStopShort(Stop s, boolean b);
	void setUnitIndex(int unitIndex);
	String formatTimeOfDay(long time);
	String getDayOfMonth();
	String formatDuration(long duration);
	String formatDistance(long distance);
}
