package com.google.android.gms.wallet;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Pay's PaymentsClient (play-services-wallet is not served here). A billing
 * stand-in: every payment sheet is answered as cancelled by the user (unpaid). Only a test's own
 * call to payNextRequestWith makes the next request pay, with the payment data the test gives.
 */
public class PaymentsClient {
    private static PaymentData nextPayment;

    public final Activity activity;
    public final int environment;
    /** The last request this client was asked to show, as the app built it. */
    public PaymentDataRequest lastRequest;

    PaymentsClient(Activity activity, int environment) {
        this.activity = activity;
        this.environment = environment;
    }

    /** For tests only: the next loadPaymentData call pays with this data. */
    public static void payNextRequestWith(PaymentData paymentData) {
        nextPayment = paymentData;
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        lastRequest = request;
        PaymentData paid = nextPayment;
        nextPayment = null;
        // Google Pay shows its payment sheet first; this stub shows none and answers at once.
        if (paid == null) {
            return Tasks.forCanceled();
        }
        return Tasks.forResult(paid);
    }
}
