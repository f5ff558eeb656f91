package com.google.android.gms.common;

/**
 * Stand-in for the Play services "not available" error
 * (com.google.android.gms.common.GooglePlayServicesNotAvailableException). Thrown when the place
 * picker activity is not declared in the manifest.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * The real exception is built from an int error code, not a message.
     */
    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
