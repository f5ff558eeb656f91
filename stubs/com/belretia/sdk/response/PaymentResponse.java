package com.belretia.sdk.response;

/**
 * Stand-in for the payment SDK's payment or cash-out reply
 * (com.belretia.sdk.response.PaymentResponse).
 */
public class PaymentResponse extends CitrusResponse {
    public PaymentResponse(String message, Status status) {
        super(message, status);
    }
}
