package com.belretia.sdk.classes;

/**
 * Stand-in for the payment SDK's checked exception (com.belretia.sdk.classes.CitrusException).
 */
public class CitrusException extends Exception {
    public CitrusException(String message) {
        super(message);
    }
}
