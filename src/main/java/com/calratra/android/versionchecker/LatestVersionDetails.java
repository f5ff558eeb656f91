package com.calratra.android.versionchecker;

/**
 * Details of the newest release, passed to VersionCheckListener. No member is read yet.
 */
public class LatestVersionDetails {
}
