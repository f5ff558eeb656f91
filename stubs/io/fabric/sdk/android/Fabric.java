package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash-reporting framework's entry point (io.fabric.sdk.android.Fabric). It
 * accepts the kits and starts nothing: no crash report leaves the device.
 */
public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        // Ignores the kits, unlike the real Fabric, which starts them.
        return INSTANCE;
    }
}
