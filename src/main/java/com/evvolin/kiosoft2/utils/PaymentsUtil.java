/*
 * Builds Google Pay requests as JSON. getPaymentDataRequest combines API version 2.0 with one CARD
 * method tokenized for the gateway in AppConfig, plus a final total, country, currency and
 * merchant name. createPaymentsClient gives the client that sends the request, set up for the
 * production environment.
 */
package com.evvolin.kiosoft2.utils;

import android.app.Activity;

import com.evvolin.kiosoft2.config.AppConfig;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;

/**
 * Google Pay requests for a refill: card payment through the portal's gateway, with the amount,
 * country, currency and merchant the refill page passed (AppConfig.GOOGLEPAY_*).
 */
public class PaymentsUtil {
    /**
     * Converts cents to units at scale 2 in centsToString.
     */
    public static final BigDecimal CENTS_IN_A_UNIT = new BigDecimal(100);

    public static PaymentsClient createPaymentsClient(Activity activity) {
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION).build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    private static JSONObject getBaseRequest() throws JSONException {
        // Each request starts from this version pair.
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    private static JSONObject getCardPaymentMethod() throws JSONException {
        // PAN_ONLY allows cards saved to the Google account; CRYPTOGRAM_3DS allows device tokens.
        // Only the four listed networks are offered.
        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", new JSONArray().put("AMEX").put("DISCOVER").put("MASTERCARD").put("VISA"));
        // PAYMENT_GATEWAY tokenization makes Google Pay return a token meant for the named gateway
        // and merchant id.
        JSONObject tokenization = new JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", new JSONObject()
                        .put("gateway", AppConfig.GOOGLEPAY_GATEWAY)
                        .put("gatewayMerchantId", AppConfig.GOOGLEPAY_GATEWAY_ID));
        return new JSONObject().put("type", "CARD").put("parameters", parameters)
                .put("tokenizationSpecification", tokenization);
    }

    /** The whole request for an amount in cents, or empty when it can't be built. */
    public static Optional<JSONObject> getPaymentDataRequest(long priceCents) {
        try {
            // FINAL marks the total as fixed. The price goes in as a decimal string.
            JSONObject transactionInfo = new JSONObject()
                    .put("totalPrice", centsToString(priceCents))
                    .put("totalPriceStatus", "FINAL")
                    .put("countryCode", AppConfig.GOOGLEPAY_COUNTRY_CODE)
                    .put("currencyCode", AppConfig.GOOGLEPAY_CURRENCY_CODE);
            JSONObject request = getBaseRequest()
                    .put("allowedPaymentMethods", new JSONArray().put(getCardPaymentMethod()))
                    .put("transactionInfo", transactionInfo)
                    .put("merchantInfo", new JSONObject().put("merchantName", AppConfig.GOOGLEPAY_MERCHANT_NAME));
            // Any JSONException along the way yields empty instead, so callers must check
            // isPresent.
            return Optional.of(request);
        } catch (JSONException e) {
            return Optional.empty();
        }
    }

    /** 1050 cents gives "10.50". */
    public static String centsToString(long cents) {
        // For a whole number of cents, dividing by 100 at scale 2 is exact, so the rounding mode
        // never applies: 7 gives "0.07" and -5 gives "-0.05".
        return new BigDecimal(cents).divide(CENTS_IN_A_UNIT, 2, RoundingMode.HALF_EVEN).toString();
    }
}
