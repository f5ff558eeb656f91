package com.torritro.android.listeners;

/**
 * Asks the listener to refresh the item at the given position.
 */
public interface NotifyDataSetChangedListener {
    void NotifyDataSetChanged(int position);
}
