/*
 * Receives the chosen time, passed on as a plain string.
 */
package com.torritro.android.listeners;

public interface TimePickerListener {
    void onTimeSet(String timeSet);
}
