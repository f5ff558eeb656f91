/*
 * Parses one JSON object into a user's details and that user's list of payment options.
 * "userDetails" holds the user and "paymentOptionsList" holds the options, and the SerializedName
 * annotations map the same keys for Gson. fromJSON parses the string and hands the object to
 * fromJSONObject. That method builds each option with PaymentOption.fromJSONObject and the user
 * with CitrusUser.fromJSONObject.
 */
package com.belretia.sdk.b;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.payment.PaymentOption;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPaymentOptions {
    @SerializedName("userDetails")
    private CitrusUser user;

    @SerializedName("paymentOptionsList")
    private List<PaymentOption> paymentOptions;

    public UserPaymentOptions(CitrusUser user, List<PaymentOption> paymentOptions) {
        this.user = user;
        this.paymentOptions = paymentOptions;
    }

    /**
     * Throws JSONException when the text is not a JSON object; fromJSONObject itself uses only opt
     * lookups and declares no checked exception.
     */
    public static UserPaymentOptions fromJSON(String response) throws JSONException {
        return fromJSONObject(new JSONObject(response));
    }

    public static UserPaymentOptions fromJSONObject(JSONObject jsonObject) {
        JSONArray options = jsonObject.optJSONArray("paymentOptionsList");
        // Stays null rather than empty when there are no options, so getPaymentOptions can return
        // null and callers must check for it.
        List<PaymentOption> paymentOptions = null;
        PaymentOption paymentOption;

        // optJSONArray returns null when "paymentOptionsList" is absent or not an array: no options.
        for (int i = 0; options != null && i < options.length(); i++) {
            // optJSONObject gives null for an element that is not an object, and that null is
            // passed on to PaymentOption.fromJSONObject as is.
            paymentOption = PaymentOption.fromJSONObject(options.optJSONObject(i), true);
            if (paymentOptions == null) {
                paymentOptions = new ArrayList<PaymentOption>();
            }
            paymentOptions.add(paymentOption);
        }

        // A missing or non-object "userDetails" passes null to CitrusUser.fromJSONObject.
        CitrusUser citrusUser = CitrusUser.fromJSONObject(jsonObject.optJSONObject("userDetails"));
        return new UserPaymentOptions(citrusUser, paymentOptions);
    }

    public CitrusUser getUser() {
        return user;
    }

    public List<PaymentOption> getPaymentOptions() {
        return paymentOptions;
    }
}
