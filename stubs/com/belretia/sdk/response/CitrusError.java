package com.belretia.sdk.response;

/**
 * Stand-in for the payment SDK's error reply (com.belretia.sdk.response.CitrusError).
 */
public class CitrusError extends CitrusResponse {
    public CitrusError(String message) {
        super(message, Status.FAILED);
    }
}
