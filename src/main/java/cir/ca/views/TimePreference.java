/*
 * Shows a TimePicker in the preference's dialog, using 12- or 24-hour style as the device is set.
 * Binding reads the stored milliseconds back into hour and minute in the local time zone. Closing
 * with OK writes the picked time as "HH:mm", converts it to milliseconds with TimeUtils.parseTime,
 * and stores that as text once the change listener agrees. The summary prints the stored value
 * back through TimeUtils.format24Time.
 */
package cir.ca.views;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import cir.ca.utils.TimeUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * A clock time picked in a dialog. It is stored as a String of milliseconds, as
 * TimeUtils.parseTime gives it, and only its local hour and minute count.
 */
public class TimePreference extends DialogPreference {
    private static final String DEFAULT_TIME = "61200000";
    private TimePicker picker;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the picker, as a tap on the preference does. */
    public void show() {
        showDialog(null);
    }

    @Override
    protected View onCreateDialogView() {
        // A new picker is built for each dialog; binding and closing both use this latest one.
        picker = new TimePicker(getContext());
        picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        return picker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        Calendar time = Calendar.getInstance();
        // The stored text must be a decimal long. The Calendar uses the default time zone, as
        // parseTime did, so the hour and minute match what was picked.
        time.setTimeInMillis(Long.parseLong(getPersistedString(DEFAULT_TIME)));
        picker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(time.get(Calendar.MINUTE));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (!positiveResult) return;
        // Locale.US and zero padding give text such as "07:05", the form parseTime's pattern
        // reads.
        String value = "" + TimeUtils.parseTime(String.format(Locale.US, "%02d:%02d",
                picker.getCurrentHour(), picker.getCurrentMinute()));
        // When the listener refuses, the stored value stays as it was. notifyChanged lets the
        // shown summary pick up the new time.
        if (callChangeListener(value)) {
            persistString(value);
            notifyChanged();
        }
    }

    @Override
    public CharSequence getSummary() {
        return TimeUtils.format24Time(Long.parseLong(getPersistedString(DEFAULT_TIME)));
    }
}
