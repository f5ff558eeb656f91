/*
 * Receives the chosen date, passed on as a plain string.
 */
package com.torritro.android.listeners;

public interface DatePickerListener {
    void onDateSet(String dateChosen);
}
