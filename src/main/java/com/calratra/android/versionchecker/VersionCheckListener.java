package com.calratra.android.versionchecker;

/**
 * This Callback provide information about the callback response and whether it was an
 * on most-up-to-date or not.
 */
public interface VersionCheckListener {
    /**
     * Called with true when the installed app is already the newest version; latestVersionDetails
     * carries the newest release found.
     */
    void onResponse(boolean isMostUpdated, LatestVersionDetails latestVersionDetails);
}
