package com.torritro.android.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import com.torritro.android.listeners.TimePickerListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Opens at the current time in 12-hour mode and passes the chosen time on as text.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Static like DatePickerFragment's listener: the latest newInstance call replaces it for every
     * instance, and it is not restored with the fragment.
     */
    private static TimePickerListener timePickerListener;

    public static TimePickerFragment newInstance(TimePickerListener listener) {
        timePickerListener = listener;
        return new TimePickerFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // false asks for the 12-hour picker with AM/PM.
        return new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The date part is today's and does not reach the text. Locale.US keeps the digits and
        // AM/PM the same on any device locale.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minute);
        // The time format used elsewhere in the app, e.g. 07:30 PM.
        timePickerListener.onTimeSet(new SimpleDateFormat("hh:mm a", Locale.US).format(time.getTime()));
    }
}
