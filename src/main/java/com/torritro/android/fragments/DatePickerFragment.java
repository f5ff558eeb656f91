/*
 * Shows a date-picker dialog limited to the range from today to the end of the fifteenth day
 * ahead, and passes the chosen date to a listener as a "dd-MM-yyyy" string. The listener is a
 * static field set by newInstance, so every instance shares it and the most recent newInstance
 * call decides who is notified. onCreateDialog creates the formatter that onDateSet uses, so the
 * dialog must be built before a date can be delivered.
 */
package com.torritro.android.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.torritro.android.listeners.DatePickerListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static String setdate = "";
    private static DatePickerListener datePickerupdatelistener;
    private SimpleDateFormat dateFormatter;

    public static DatePickerFragment newInstance(DatePickerListener listener) {

        datePickerupdatelistener = listener;

        return new DatePickerFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        // Day and month are two digits and the year is four. Locale.US keeps the digits and
        // separators fixed whatever the device locale is.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        if (getArguments() != null) {

        }
        int yy = calendar.get(Calendar.YEAR);
        // Calendar months count from zero, which is what DatePickerDialog expects.
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog picker= new DatePickerDialog(getActivity(), this, yy, mm, dd);
        DatePicker datePicker = picker.getDatePicker();
        // Selectable range: today until the end of the 15th day from now
        datePicker.setMinDate(calendar.getTimeInMillis());
        // The calendar still holds the current time here. Adding 15 days and then setting 23:59:59
        // lets the whole fifteenth day be picked.
        calendar.add(Calendar.DATE, 15);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        datePicker.setMaxDate(calendar.getTimeInMillis());
        return picker;
    }

    @Override
    public void onDateSet(DatePicker picker, int yy, int mm, int dd) {
        Calendar newDate = Calendar.getInstance();
        // mm comes from the picker and counts from zero, which is the form Calendar.set takes.
        // Only the date part is formatted, so the time of day left in newDate does not matter.
        newDate.set(yy, mm, dd);
        datePickerupdatelistener.onDateSet(dateFormatter.format(newDate.getTime()));
    }
}
