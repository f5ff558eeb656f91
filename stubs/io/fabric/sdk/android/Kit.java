package io.fabric.sdk.android;

/**
 * Stand-in for the crash-reporting framework's kit base type (io.fabric.sdk.android.Kit): what
 * Fabric.with accepts.
 */
public abstract class Kit {
}
