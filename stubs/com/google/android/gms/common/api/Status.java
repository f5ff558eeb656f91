package com.google.android.gms.common.api;

/**
 * Stand-in for a Play services call status (com.google.android.gms.common.api.Status); here it
 * only carries the message of a failed place search.
 */
public class Status {
    private final String statusMessage;

    /**
     * Holds only a message; the real Status also carries a status code.
     */
    public Status(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
