/*
 * Adapts a time picker view to the counter-editor interface. setCount and setLimit set the hour
 * and minute, and setCaption shifts the hour by an am/pm caption. The getters return the hour in
 * 12-hour form, the minute, the short name of the locale's time zone, and the text of the first
 * button in the picker. setCaption works on the hour already set, so setCount must come first.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.ui.uilite.CounterEditor;
import com.fenvovel.ui.uilite.android.inner.TimePickerView;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Time picker component backed by a {@link TimePickerView}.
 */
public final class TimePicker extends AndroidComponent implements CounterEditor {
  /**
   * The picker also serves as this component's view wrapper.
   */
  private TimePickerView picker;

  public TimePicker(int resId, Context context, Toolkit toolkit) {
    super(resId, context, toolkit);
    picker = new TimePickerView(context, this, toolkit);
    setViewEnabled(true);
  }

  @Override
  public final ViewWrapper getViewWrapper() {
    return picker;
  }

  @Override
  protected final ViewGroup.LayoutParams createLayoutParams() { return null; }

  @Override
  public final void setCount(int hour) {
    picker.setCurrentHour(hour);
  }

  @Override
  public final void setCaption(String ampm) {
    // Twelve hours are added for a caption ending in "pm" unless the hour is 12 or more, so 3
    // becomes 15 and 12 stays 12. Otherwise hour 12 becomes 0 for midnight.
    if(ampm.toLowerCase().endsWith("pm")) {
      if(picker.getCurrentHour() < 12) {
        picker.setCurrentHour(picker.getCurrentHour() + 12);
      }
    } else if(picker.getCurrentHour() == 12) {
      picker.setCurrentHour(0);
    }
  }

  @Override
  public final int getMaxCount() {
    int hour = picker.getHour();
    // Converts 24-hour to 12-hour form: 15 gives 3, 0 gives 12, and 12 stays 12.
    if(hour > 12) {
      hour -= 12;
    } else if(hour == 0) {
      hour = 12;
    }
    return hour;
  }

  @Override
  public final int getCount() { return picker.getMinute(); }

  @Override
  public final String getCaption() {
    // Builds a calendar for the configured locale and returns its time zone's short standard-time
    // name, since the daylight argument is false.
    TimeZone tz = Calendar.getInstance(picker.context.getResources().getConfiguration().locale).
        getTimeZone();
    return tz.getDisplayName(false, TimeZone.SHORT);
  }

  @Override
  public final String getHint() {
    // Only the first child group of the picker is scanned; the text of its first Button is
    // returned, or an empty string when there is none.
    ViewGroup group = (ViewGroup)picker.getChildAt(0);

    int size = group.getChildCount();
    Button b = null;
    for(int i = 0; i < size; i++) {
      View v = group.getChildAt(i);
      if(!(v instanceof Button)) continue;
      b = (Button)v;
      break;
    }
    return (b != null) ? (String)b.getText() : "";
  }

  @Override
  public final void setLimit(int minute) {
    picker.setCurrentMinute(minute);
  }
}
