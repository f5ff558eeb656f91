package com.belretia.sdk.payment;

import org.json.JSONObject;

/**
 * Stand-in for the payment SDK's saved payment option (com.belretia.sdk.payment.PaymentOption),
 * read from the "paymentOptionsList" entries by UserPaymentOptions. The fields are kept for Gson.
 */
public class PaymentOption {
    private final String paymentMode;
    private final String name;
    private final String owner;
    private final String token;
    private final boolean tokenized;

    public PaymentOption(String paymentMode, String name, String owner, String token, boolean tokenized) {
        this.paymentMode = paymentMode;
        this.name = name;
        this.owner = owner;
        this.token = token;
        this.tokenized = tokenized;
    }

    /**
     * Reads one option from its JSON object; a missing key gives null, a null object gives null.
     * tokenized says whether the option is a saved one that is paid with its token.
     */
    public static PaymentOption fromJSONObject(JSONObject json, boolean tokenized) {
        if (json == null) {
            return null;
        }
        return new PaymentOption(json.optString("paymentMode", null), json.optString("name", null),
                json.optString("owner", null), json.optString("token", null), tokenized);
    }
}
