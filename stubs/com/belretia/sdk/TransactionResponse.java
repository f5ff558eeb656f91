package com.belretia.sdk;

/**
 * Stand-in for the payment SDK's transaction result (com.belretia.sdk.TransactionResponse).
 */
public class TransactionResponse {
    private final String message;

    public TransactionResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
