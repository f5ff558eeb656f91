/*
 * A single no-argument callback that lets an implementer be signalled.
 */
package com.torritro.android.listeners;

public interface AdapterCallBack {
    void onMethodCallback();
}
