/*
 * A single no-argument callback, updateSearchListener, that signals a search update.
 */
package com.torritro.android.listeners;

public interface SearchListener {
    void updateSearchListener();
}
