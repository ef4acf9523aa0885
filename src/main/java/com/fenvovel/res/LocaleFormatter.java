/*
 * Turns raw numbers and stop records into display text, using localized labels that the
 * constructor pulls from a ResourceStore by fixed numeric ids. unitIndex picks one of two unit
 * columns in every per-unit table, so it must be 0 or 1. The label arrays are static and are
 * rebuilt by every constructor call, so the most recently created formatter decides the labels for
 * all instances.
 */
package com.fenvovel.res;

import com.fenvovel.framework.nav.NavConstants;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.stops.Stop;

import java.util.Calendar;
import java.util.Date;

public final class LocaleFormatter
         implements StringResource {
  /**
   * Eight compass labels, indexed by the 45-degree sector that getDirectionName computes.
   */
  private static String[] directionNames;
  private static String[] monthNames;
  private static String[] unitNames;
  private static String[] shortDistanceSuffixes;
  private static String[] longDistanceSuffixes;
  private static String latitudeLabel;
  private static String longitudeLabel;

  /**
   * Index into the two-entry unit arrays and into the per-unit factor tables; setUnitIndex can
   * change it after construction.
   */
  private int unitIndex;

  protected LocaleFormatter(int _unitIndex, ResourceStore store) {
    unitIndex = _unitIndex;
    directionNames = new String[] 
        { store.getString(500),
          store.getString(501), 
          store.getString(502),
          store.getString(503), 
          store.getString(504),
          store.getString(505), 
          store.getString(506),
          store.getString(507) 
          };
    monthNames = new String[] { 
      store.getString(600),
      store.getString(601), 
      store.getString(602),
      store.getString(603), 
      store.getString(604),
      store.getString(605), 
      store.getString(606),
      store.getString(607), 
      store.getString(608),
      store.getString(609), 
      store.getString(610),
      store.getString(611)
        };
    unitNames = new String[] { 
        store.getString(700), 
        store.getString(701) 
        };
    shortDistanceSuffixes = new String[] { 
        " " + store.getString(800),
        " " + store.getString(801) 
        };
    longDistanceSuffixes = new String[] { 
        " " + store.getString(802),
        " " + store.getString(803) 
        };
    latitudeLabel = store.getString(508);
    longitudeLabel = store.getString(509);
  }

  @Override
  public final String getUnitName() {
    int unit = unitIndex;
    return unitNames[unit];
  }

  @Override
  public final String getDirectionName(int angle) {
    if(angle == -1) {
      return "";
    }
    // Degrees are doubled into half-degrees and shifted by 45 half-degrees so that each sector is
    // centred on its direction. Angle 0 gives (45+0)%720/90 = 0, angle 90 gives 225/90 = 2, and
    // angle 350 gives 745%720 = 25, so 25/90 = 0 and it wraps back to the first label.
    int dir = (45 + angle * 2) % 720 / 90;
    return directionNames[dir];
  }

  @Override
  public final String formatLength(int length, boolean isSign) {
    // A negative length means the value is unknown; isSign picks which of the two placeholders is
    // returned.
    if(length < 0) {
      return isSign ? "Unknown" : "N/A";
    }
    int unit = unitIndex;
    // per-unit factor declared in StringResource
    length = StringResource.UNIT_FACTORS[unit] * length >> 15;
    return !isSign ? "" + length : length + " " + unitNames[unit];
  }

  @Override
  public final String formatDistance(long distance_cm) {
    StringBuffer sb = new StringBuffer();
    boolean isShort = false;
    int unit = unitIndex;
    // The distance in centimetres is scaled by a per-unit factor over 8192 (shift of 13). Values
    // up to 500 are printed whole with the long-distance suffix.
    long value = NavConstants.longRangeLimits[unit] * distance_cm >> 13;

    if(value > 500) {
      // Above 500 the value is re-scaled into tenths of the larger unit. The per-unit offset is
      // added first, which gives rounding, and the shift then divides by 16384.
      value = ((value + NavConstants.shortRangeLimits[unit]) * 
               NavConstants.midRangeLimits[unit]) >> 14;
      isShort = true;
    }
    if(isShort) {
      String digits = "" + value;

      // The last digit holds the tenths, so everything before it is the whole part. For example,
      // 157 becomes "15" and 7 becomes "0".
      if(value > 9) {
        sb.append(digits.substring(0, digits.length() - 1));
      }
      else {
        sb.append("0");
      }
      // The decimal is shown only below 200 tenths, so 157 prints "15.7" and 250 prints "25" with
      // no fraction.
      if(value < 200) {
        sb.append(".");
        sb.append(digits.charAt(digits.length() - 1));
      }
      sb.append(shortDistanceSuffixes[unit]);
    }
    else {
      sb.append(value);
      sb.append(longDistanceSuffixes[unit]);
    }
    return sb.toString();
  }

  @Override
  public final String formatStop(Stop _stop) {
    return formatStopShort(_stop, true);

  }

  @Override
  public final String formatStopShort(Stop _stop, boolean includeAddress) {
    StringBuffer sb = new StringBuffer(32);

    // The name is written only when it adds information: it must be non-empty, must not prefix the
    // city, and an address must exist that differs from the name after trimming.
    if(includeAddress && _stop.getName() != null
             && _stop.getName().length() > 0
             && (_stop.getCity() == null || !_stop.getCity().startsWith(
                      _stop.getName()))
             && _stop.getAddress() != null
             && !_stop.getName().trim().equals(_stop.getAddress().trim())) {
      sb.append(_stop.getName());
    }
    if(_stop.getCity() != null && _stop.getCity().length() > 0) {
      if(sb.length() > 0) {
        sb.append(", ");
      }
      sb.append(_stop.getCity());
    }
    // The address is shown only together with a non-empty code, with the phone appended after it
    // when present.
    if(_stop.getAddress() != null && _stop.getAddress().length() > 0
             && _stop.getCode() != null && _stop.getCode().length() > 0) {
      if(sb.length() > 0) {
        sb.append(", ");
      }
      sb.append(_stop.getAddress()).append(", ").append(_stop.getCode());
      if(_stop.getPhone() != null && _stop.getPhone().length() > 0) {
        sb.append(" ").append(_stop.getPhone());
      }
    }

    // The code is a fallback used only when nothing else was appended, and it returns early so the
    // coordinate fallback is skipped.
    if(_stop.getCode() != null && _stop.getCode().length() > 0
             && sb.length() == 0) {
      sb.append(_stop.getCode());
      if(_stop.getPhone() != null && _stop.getPhone().length() > 0) {
        sb.append(" ").append(_stop.getPhone());
      }
      return sb.toString();
    }

    // The last resort is labelled coordinates, used only when both are non-zero and no text was
    // produced.
    if(_stop.getLatitude() != 0 && _stop.getLongitude() != 0 && sb.length() == 0) {
      String lat = formatCoordinate(_stop.getLatitude());
      String lng = formatCoordinate(_stop.getLongitude());
      sb.append(latitudeLabel);
      sb.append(' ');
      sb.append(lat);
      sb.append(',');
      sb.append(longitudeLabel);
      sb.append(' ');
      sb.append(lng);
    }
    return sb.toString();
  }

  /**
   * Treats the int as degrees times 100000: it left-pads to at least six digits and inserts a
   * point before the last five. 4512345 gives "45.12345", and -123 pads to "000123" and gives
   * "-0.00123".
   */
  public static String formatCoordinate(int value) {
    String sign = value < 0 ? "-" : "";
    String digits = Long.toString(Math.abs((long)value));
    while(digits.length() < 6) {
      digits = "0" + digits;
    }
    return sign + digits.substring(0, digits.length() - 5) + '.'
             + digits.substring(digits.length() - 5);
  }

  @Override
  public final String formatPhoneNumber(String phoneKey) {
    // Only exactly ten characters are split 3-3-4. Any other length, or null, is returned
    // unchanged.
    if(phoneKey != null && phoneKey.length() == 10) {
      return phoneKey.substring(0, 3) + "-" + phoneKey.substring(3, 6) + "-"
               + phoneKey.substring(6, 10);
    }
    return phoneKey;
  }

  @Override
  public final String formatTemplate(String template, String params[]) {
    if(template == null || params == null) {
      return null;
    }

    String result = template;
    // Each ${i} placeholder is replaced at its first occurrence only, in order of i. "${0} to
    // ${1}" with {"A","B"} gives "A to B". A repeated "${0}" would keep its second copy.
    for(int i = 0; i < params.length; i++) {
      String paramValue = params[i];
      String paramName = "${" + i + "}";
      int index = result.indexOf(paramName);
      if(index != -1) {
        String prev = index != 0 ? result.substring(0, index) : "";
        index += paramName.length();
        result = prev + paramValue
                 + (index < result.length() ? result.substring(index) : "");
      }
    }
    return result;
  }

  @Override
  public final String getMonthName() {
    // Calendar.MONTH is zero-based, which matches the twelve-entry array starting at index 0.
    return monthNames[Calendar.getInstance().get(Calendar.MONTH)];
  }

  @Override
  public final String formatDuration(long duration_msec) {
    // Whole seconds are truncated. Any positive duration under a minute reports "1 min", and zero
    // reports "0 min". 3725000 ms is 3725 s, which is 62 min, which gives "1 h 2 min". More than
    // 24 hours drops the minutes, for example "25 h".
    int duration_sec = (int)(duration_msec / 1000);
    boolean hours_present = false;
    int minutes_count = duration_sec > 0 ? 1 : 0;
    int hours_count = 0;
    if(duration_sec >= 60) {
      minutes_count = duration_sec / 60;
      if(minutes_count >= 60) {
        hours_present = true;
        hours_count = minutes_count / 60;
        minutes_count = Math.max(0, minutes_count - hours_count * 60);
      }
      if(hours_count > 24) {
        return hours_count + " h";
      }

    }
    return !hours_present ? minutes_count + " min" : hours_count + " h "
             + minutes_count + " min";
  }

  @Override
  public final void setUnitIndex(int _unitIndex) {
    unitIndex = _unitIndex;
  }

  @Override
  public final String getDayOfMonth() {
    int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    return day < 10 ? "0" + day : "" + day;
  }

  @Override
  public final String formatTimeOfDay(long counter) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(counter));
    StringBuffer distance = new StringBuffer("");
    // Calendar.HOUR runs 0 to 11, so 0 is shown as 12 in twelve-hour form. AM_PM 0 means morning.
    int hour = calendar.get(Calendar.HOUR);
    distance.append(hour == 0 ? 12 : hour).append(":");
    int minute = calendar.get(Calendar.MINUTE);
    if(minute < 10)
      distance.append("0");
    return distance.append(minute).append(
             calendar.get(Calendar.AM_PM) == 0 ? " am" : " pm").toString();
  }

  @Override
  public final int getUnitIndex() {
    return unitIndex;
  }

}
