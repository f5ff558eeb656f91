package com.belretia.sdk.response;

/**
 * Stand-in for the payment SDK's service reply (com.belretia.sdk.response.CitrusResponse): a
 * message and whether the call succeeded.
 */
public class CitrusResponse {
    public enum Status {
        SUCCESSFUL, FAILED
    }

    private final String message;
    private final Status status;

    public CitrusResponse(String message, Status status) {
        this.message = message;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public Status getStatus() {
        return status;
    }
}
