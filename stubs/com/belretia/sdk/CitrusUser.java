package com.belretia.sdk;

import org.json.JSONObject;

/**
 * Stand-in for the payment SDK's user record (com.belretia.sdk.CitrusUser), read from the
 * "userDetails" object by UserPaymentOptions. The fields are kept for Gson, which serialises
 * UserPaymentOptions by its fields.
 */
public class CitrusUser {
    private final String email;
    private final String mobileNo;
    private final String firstName;
    private final String lastName;

    public CitrusUser(String email, String mobileNo, String firstName, String lastName) {
        this.email = email;
        this.mobileNo = mobileNo;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * Reads the user from its JSON object; a missing key gives null, a null object gives null.
     */
    public static CitrusUser fromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new CitrusUser(json.optString("email", null), json.optString("mobileNo", null),
                json.optString("firstName", null), json.optString("lastName", null));
    }
}
