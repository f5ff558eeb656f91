package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the crash-reporting kit (com.crashlytics.android.Crashlytics). It accepts the user
 * details and reports nothing.
 */
public class Crashlytics extends Kit {
    /**
     * Empty here, unlike the real kit, which attaches the user details to crash reports.
     */
    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
