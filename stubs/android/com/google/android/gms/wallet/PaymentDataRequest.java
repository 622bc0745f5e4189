package com.google.android.gms.wallet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Pay's PaymentDataRequest: the request JSON the app builds.
 */
public class PaymentDataRequest {
    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    /** The request for this JSON, or null when it is no JSON object. */
    public static PaymentDataRequest fromJson(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
        return new PaymentDataRequest(json);
    }

    public String toJson() {
        return json;
    }
}
