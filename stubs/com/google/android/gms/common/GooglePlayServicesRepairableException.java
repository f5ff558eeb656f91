package com.google.android.gms.common;

/**
 * Stand-in for the Play services "needs repair" error
 * (com.google.android.gms.common.GooglePlayServicesRepairableException). Nothing here throws it;
 * it exists for the callers' catch blocks.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
