/*
 * Checks the screens that show web content. PrivacyActivity chooses a portal URL or a bundled page
 * from the portal version and language. ReferWebActivity and RefillActivity sign the user in by
 * POSTing from their WebView, which the PostRecordingWebView shadow records. A live round trip
 * sends those posts to a BackendStandIn server. RefillActivity's JavaScript bridge asks Google Pay
 * for payment and posts the result back to the page. The @Before values describe a signed-in user.
 * Tests change AppConfig midway, and each activity built afterwards reads the new values.
 */
package com.evvolin.kiosoft2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.evvolin.kiosoft2.config.AppConfig;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class SideScreensTest {

    @Before
    public void signedIn() {
        AppConfig.USER_ID = "4521";
        AppConfig.USER_TOKEN = "tok9";
        AppConfig.WASHBOARD_URL = "https://portal.test";
        AppConfig.VALUE_URL = "https://value.test";
        AppConfig.LAUNDRY_PORTAL_VERSION = "2.4.2.0";
    }

    /**
     * Gives the recording shadow of webView1, whose postedUrl and postedData hold the last POST
     * the screen made.
     */
    private static PostRecordingWebView web(Activity activity) {
        return Shadow.extract((WebView) activity.findViewById(R.id.webView1));
    }

    private static String privacyUrl() {
        // A fresh activity is built on every call, so each AppConfig change made before it takes
        // effect.
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        return ((ShadowWebView) Shadow.extract(activity.webView)).getLastLoadedUrl();
    }

    @Test
    public void privacyLoadsThePortalPageOrTheBundledOne() {
        AppConfig.CURRENT_LANGUAGE = "fr";
        assertEquals("https://portal.test/privacy_terms_web/privacy_policy?language=french", privacyUrl());
        AppConfig.LAUNDRY_PORTAL_VERSION = "2.3.7.9";
        assertEquals("file:///android_asset/cleanpay_privacy_policy_french.html", privacyUrl());
        AppConfig.CURRENT_LANGUAGE = "es"; // no bundled Spanish page: the English one
        assertEquals("file:///android_asset/cleanpay_privacy_policy_english.html", privacyUrl());
        AppConfig.CURRENT_LANGUAGE = "en";
        assertEquals("file:///android_asset/cleanpay_privacy_policy_english.html", privacyUrl());
        // An empty version string is handled like an old one and gives the bundled page.
        AppConfig.LAUNDRY_PORTAL_VERSION = "";
        assertEquals("file:///android_asset/cleanpay_privacy_policy_english.html", privacyUrl());
    }

    @Test
    public void referPostsTheUserToThePortal() {
        PostRecordingWebView web = web(Robolectric.buildActivity(ReferWebActivity.class).setup().get());
        // On current portals both screens post to WASHBOARD_URL + /auth/mobile_access with user
        // id, token and a target url. Referral's target is on WASHBOARD_URL; refill's target below
        // is on VALUE_URL.
        assertEquals("https://portal.test/auth/mobile_access", web.postedUrl);
        assertEquals("user_id=4521&token=tok9&url=https://portal.test/tenant/referral",
                new String(web.postedData, StandardCharsets.UTF_8));
    }

    @Test
    public void refillPostsTheUserToThePortalOrSignsInOnOldPortals() {
        PostRecordingWebView web = web(Robolectric.buildActivity(RefillActivity.class).setup().get());
        assertEquals("https://portal.test/auth/mobile_access", web.postedUrl);
        assertEquals("user_id=4521&token=tok9&url=https://value.test/tenant/refill_account",
                new String(web.postedData, StandardCharsets.UTF_8));

        AppConfig.LAUNDRY_PORTAL_VERSION = "2.0.9.9";
        AppConfig.USER_NAME = "ann@test";
        AppConfig.PWD = "p&w+1%";
        AppConfig.IS_REMEMBER_PWD = false;
        web = web(Robolectric.buildActivity(RefillActivity.class).setup().get());
        assertEquals("https://value.test/auth/mobile_login", web.postedUrl);
        // Values are form-encoded: "@" becomes %40, "&" %26, "+" %2B and "%" %25, so the password
        // "p&w+1%" cannot split into extra fields.
        assertEquals("login=ann%40test&password=p%26w%2B1%25", new String(web.postedData, StandardCharsets.UTF_8));
    }

    /** Sends what the screen posted as its WebView would, following redirects, and gives the page. */
    private static String fetch(Activity activity) throws Exception {
        PostRecordingWebView web = web(activity);
        // Reuses the recorded bytes with the form content type a WebView POST would carry.
        RequestBody form = RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), web.postedData);
        // Runs synchronously on the test thread. OkHttp follows redirects by default, so the body
        // is the page the redirect chain ends on.
        return new OkHttpClient().newCall(new Request.Builder().url(web.postedUrl).post(form).build()).execute().body().string();
    }

    @Test
    public void theBackendStandInLeadsEachPostToItsAccountsPage() throws Exception {
        // The server gets the app's AES key.
        BackendStandIn server = new BackendStandIn(AppConfig.APP_AES_KEY).start();
        BackendStandIn.Account ann = server.addAccount("4521", "tok9", "ann@test");
        ann.password = "p&w+1%";
        // A balance of 2500 is listed as 25.00 on the refill page.
        ann.addWallet("1", "Laundry card", 2500);
        // Both base URLs point at the one server, so the target url inside each post leads back to
        // it.
        AppConfig.WASHBOARD_URL = AppConfig.VALUE_URL = server.url();
        assertTrue(fetch(Robolectric.buildActivity(ReferWebActivity.class).setup().get())
                .contains("<h2>Refer a friend</h2><p>ann@test, account 4521</p>"));
        String refill = "<h2>Refill account</h2><p>ann@test, account 4521</p><ul><li>Laundry card: 25.00</li></ul>";
        assertTrue(fetch(Robolectric.buildActivity(RefillActivity.class).setup().get()).contains(refill));
        AppConfig.USER_TOKEN = "wrong";
        // A token the account does not hold yields the refusal page instead of the account page.
        assertTrue(fetch(Robolectric.buildActivity(ReferWebActivity.class).setup().get()).contains("Sign-in refused"));

        AppConfig.LAUNDRY_PORTAL_VERSION = "2.0.9.9"; // older portals: e-mail and password
        AppConfig.USER_NAME = "ann@test";
        AppConfig.PWD = "p&w+1%";
        AppConfig.IS_REMEMBER_PWD = false;
        // The older e-mail and password sign-in reaches the same refill page.
        assertTrue(fetch(Robolectric.buildActivity(RefillActivity.class).setup().get()).contains(refill));
        server.server.shutdown();
    }

    /**
     * JSON a portal page passes to heartlandGPay: amount as a string, country, currency, Heartland
     * gateway and merchant id, unique_mark and merchant name.
     */
    private static final String page = "{\"amount\":\"10.5\",\"countryCode\":\"US\",\"currencyCode\":\"USD\",\"gateway\":\"heartland\","
            + "\"gatewayMerchantId\":\"gm1\",\"unique_mark\":\"u7\",\"googleMerchantName\":\"Laundry Co\"}";

    @Test
    public void refillBridgeAnswersOnlyThePortalsPagesAndSurvivesABadAmount() {
        RefillActivity activity = Robolectric.buildActivity(RefillActivity.class).setup().get();
        // The bridge is registered on the WebView under the name "cardSuccessful_JS".
        RefillActivity.ReifillInterface bridge = (RefillActivity.ReifillInterface) web(activity).getJavascriptInterface("cardSuccessful_JS");
        // While currentUrl points outside the portal, the call must not build a payment request.
        activity.currentUrl = "https://elsewhere.test/pay"; // a link followed out of the portal
        bridge.heartlandGPay(page);
        assertNull(activity.paymentsClient.lastRequest);
        activity.currentUrl = "https://value.test/tenant/refill_account";
        // On the portal page, a non-numeric amount must neither throw nor reach Google Pay.
        bridge.heartlandGPay(page.replace("10.5", "ten")); // no crash, no payment sheet
        assertNull(activity.paymentsClient.lastRequest);
    }

    @Test
    public void refillBridgeAsksGooglePayAndPostsOnlyWhenPaid() throws Exception {
        RefillActivity activity = Robolectric.buildActivity(RefillActivity.class).setup().get();
        PostRecordingWebView web = web(activity);
        // Clears the sign-in post made at startup, so a null later means the bridge posted
        // nothing.
        web.postedUrl = null;
        // currentUrl and lastFinishedUrl are both set to the refill page, so a post can only go
        // there.
        activity.currentUrl = activity.lastFinishedUrl = "https://value.test/tenant/refill_account";
        RefillActivity.ReifillInterface bridge = (RefillActivity.ReifillInterface) web.getJavascriptInterface("cardSuccessful_JS");

        bridge.heartlandGPay(page);
        // Runs the main-thread work that hands the request to the payments client.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject request = new JSONObject(activity.paymentsClient.lastRequest.toJson());
        JSONObject info = request.getJSONObject("transactionInfo");
        // The amount "10.5" is sent to Google Pay with two decimals as "10.50".
        assertEquals("10.50", info.getString("totalPrice"));
        assertEquals("US", info.getString("countryCode"));
        assertEquals("USD", info.getString("currencyCode"));
        assertEquals("Laundry Co", request.getJSONObject("merchantInfo").getString("merchantName"));
        JSONObject gateway = request.getJSONArray("allowedPaymentMethods").getJSONObject(0)
                .getJSONObject("tokenizationSpecification").getJSONObject("parameters");
        assertEquals("heartland", gateway.getString("gateway"));
        assertEquals("gm1", gateway.getString("gatewayMerchantId"));
        // the stand-in answers unpaid: nothing goes to the page
        assertNull(web.postedUrl);

        // Makes the next request succeed with PaymentData whose token is the JSON
        // {"sig":"a+b=&c"}.
        PaymentsClient.payNextRequestWith(PaymentData.fromJson(
                "{\"paymentMethodData\":{\"tokenizationData\":{\"token\":\"{\\\"sig\\\":\\\"a+b=&c\\\"}\"},\"info\":{}}}"));
        bridge.heartlandGPay(page);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://value.test/tenant/refill_account", web.postedUrl);
        // Here the amount stays as the page gave it ("10.5"), and the token is form-encoded: { as
        // %7B, " as %22, : as %3A, + as %2B, = as %3D, & as %26 and } as %7D.
        assertEquals("payType=google&amount=10.5&unique_mark=u7&paymentReference=%7B%22sig%22%3A%22a%2Bb%3D%26c%22%7D",
                new String(web.postedData, StandardCharsets.UTF_8));
    }
}
