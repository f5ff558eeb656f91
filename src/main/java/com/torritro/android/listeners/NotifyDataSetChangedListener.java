package com.torritro.android.listeners;

/**
 * Passes an AppUtils code, such as a checkout step, to the listener.
 */
public interface NotifyDataSetChangedListener {
    void NotifyDataSetChanged(int code);
}
