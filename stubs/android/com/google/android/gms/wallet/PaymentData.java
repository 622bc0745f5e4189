package com.google.android.gms.wallet;

import android.content.Intent;

/**
 * Stand-in for Google Pay's PaymentData: the payment result JSON, carried in the result Intent.
 */
public class PaymentData {
    static final String EXTRA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData fromJson(String json) {
        return new PaymentData(json);
    }

    /** The payment data in a result Intent, or null when it holds none. */
    public static PaymentData getFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA) == null) {
            return null;
        }
        return new PaymentData(data.getStringExtra(EXTRA));
    }

    public String toJson() {
        return json;
    }
}
