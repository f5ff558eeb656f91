/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant for code to reference.
 */
package com.torritro.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.torritro.android.permission.C2D_MESSAGE";
    }
}
