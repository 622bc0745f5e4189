/*
 * Hosts the portal's refill page in a WebView and connects its payment requests to the Google Pay
 * wallet API. onCreate signs in by one of three routes, chosen by portal version and API status. A
 * WebViewClient records the started and finished URLs that the rest of the class relies on. A page
 * script calls the bridge object cardSuccessful_JS. After a portal-origin check, the bridge stores
 * the request fields in AppConfig, and requestPayment opens the payment sheet under request code
 * 991. onActivityResult takes the token through handlePaymentData and posts amount, mark and token
 * back to lastFinishedUrl, but only if that URL is on a portal host.
 */
package com.evvolin.kiosoft2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.utils.AESUtils;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.PaymentsUtil;
import com.evvolin.kiosoft2.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class RefillActivity extends BaseActivity {
    public WebView          webView;
    public RelativeLayout   progressBar;
    /**
     * URL from the latest onPageStarted. The bridge checks it with isPortalUrl, and
     * shouldOverrideUrlLoading reads it to decide whether to re-post.
     */
    public String currentUrl="";
    /**
     * Created once from PaymentsUtil in onCreate and used by requestPayment for every payment.
     */
    public PaymentsClient paymentsClient;
    /**
     * Form body shared across steps. It first holds the sign-in credentials, is cleared after the
     * one re-post, and is later replaced in onActivityResult by the payment fields.
     */
    public byte[] postData;
    public int loadCount=0;
    /**
     * The page that last finished loading. The payment result is posted back to this URL.
     */
    public String lastFinishedUrl="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_refill);
        toolbar.setVisibility(View.GONE);
        webView=(WebView)findViewById(R.id.webView1);
        progressBar=(RelativeLayout)findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        paymentsClient = PaymentsUtil.createPaymentsClient(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(MyApplication.getInstance().IS_AUTOMATION);
        }
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String currentUserAgent = settings.getUserAgentString();
        // Every request from this WebView carries the default user agent with a suffix appended.
        settings.setUserAgentString(currentUserAgent + "; CleanPay");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Exposes ReifillInterface to page scripts as cardSuccessful_JS. Only its
        // @JavascriptInterface method can be called from JavaScript.
        webView.addJavascriptInterface(new ReifillInterface(this), "cardSuccessful_JS");
        CookieManager.getInstance().removeAllCookie();
        String PWD = "";
        // A remembered password is stored encrypted and is decrypted here with
        // AppConfig.APP_AES_KEY. Otherwise AppConfig.PWD is used as it is.
        if (AppConfig.IS_REMEMBER_PWD) {
            PWD = AESUtils.decrypt(AppConfig.APP_AES_KEY,AppConfig.PWD);
        } else {
            PWD = AppConfig.PWD;
        }
        // Both values go through formValue, so characters such as & or = stay inside their field.
        // For example, p&ss is sent as p%26ss.
        String url_add = "login=" + formValue(AppConfig.USER_NAME) + "&" + "password=" + formValue(PWD);

        toolbar.setVisibility(View.VISIBLE);
        mTitleImg.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(getString(R.string.refill_my_account));
        postData=null;
        try {

            postData=url_add.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Utils.getNumberFromString turns the portal version into a number. Below 2100, API status
        // V0 opens the refill page directly, and any other status posts the credentials to
        // mobile_login. From 2100 on, the user ID and token go to mobile_access, with the refill
        // URL as the url field.
        if (2100 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)){
            if ("V0".equals(AppConfig.API_STATUS)) {
                webView.loadUrl(AppConfig.VALUE_URL+"/tenant/refill_account");
            } else {
                webView.postUrl(AppConfig.VALUE_URL+"/auth/mobile_login", postData);
            }
        }else {
            String url_add1= "user_id=" + AppConfig.USER_ID + "&token=" + AppConfig.USER_TOKEN+"&url="+
                    AppConfig.VALUE_URL+"/tenant/refill_account";
            // getBytes without a charset uses the platform default, which on Android is UTF-8.
            webView.postUrl(AppConfig.WASHBOARD_URL+"/auth/mobile_access", url_add1.getBytes());
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


                Log.e("0099", "onPageFinished: "+url );
                // Every finished page overwrites this, including pages outside the portal. For
                // that reason onActivityResult checks it with isPortalUrl before posting.
                lastFinishedUrl = url;

                if (url.endsWith("#back_to_Kiosoft")) {
                    RefillActivity.this.finish();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (isNetworkAvailable()) {
                    CommonDialog.openSingleDialog(RefillActivity.this,getResources().getString(R.string.err_load_failed),getResources().getString(R.string.err_msg_try_again));

                }else {
                    CommonDialog.openSingleDialog(RefillActivity.this,getResources().getString(R.string.err_refill_title),getResources().getString(R.string.err_refill_msg));
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Only the first navigation after a page started at auth/mobile_login is sent
                // again as a POST with the credentials. Clearing both fields stops it from
                // repeating.
                if(currentUrl.endsWith("auth/mobile_login")){
                    view.postUrl(url,postData);
                    currentUrl = "";
                    postData=null;


                }else {
                    view.loadUrl(url);

                }


                return true;
            }



        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // As in the referral screen, the overlay hides only when the second complete load
                // brings loadCount to 2, and the count then restarts.
                if (progress == 100) {
                    loadCount++;
                    setTitle(getString(R.string.load_completed));
                    if (progressBar.getVisibility() != View.GONE&&loadCount>=2) {
                        progressBar.setVisibility(View.GONE);
                        loadCount=0;
                    }
                } else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    setTitle(getString(R.string.loading));
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // Back with history calls goBack. On the refill page the activity is finished as well.
            // Without history, the default key handling applies.
            if (webView.getUrl()!=null&&webView.getUrl().endsWith("tenant/refill_account")) {
                this.finish();
            }
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Page scripts call its annotated method on a WebView background thread, not on the UI thread.
     */
    public class ReifillInterface {
        public Activity activity;
        public ReifillInterface(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void heartlandGPay(String message) {
            Log.e("alex","heartlandGPay: "+message );
                // Only the portal's own pages may ask for a payment; a site the user followed a link to may not.
                if (message!=null&&message.length()>0&&isPortalUrl(currentUrl)){
                    try {
                        JSONObject object =new JSONObject(message);
                        AppConfig.GOOGLEPAY_AMOUNT=object.getString("amount");
                        AppConfig.GOOGLEPAY_COUNTRY_CODE=object.getString("countryCode");
                        AppConfig.GOOGLEPAY_CURRENCY_CODE=object.getString("currencyCode");
                        AppConfig.GOOGLEPAY_GATEWAY=object.getString("gateway");
                        AppConfig.GOOGLEPAY_GATEWAY_ID=object.getString("gatewayMerchantId");
                        AppConfig.GOOGLEPAY_UNIQUE_MARK=object.getString("unique_mark");
                        AppConfig.GOOGLEPAY_MERCHANT_NAME=object.getString("googleMerchantName");
                        requestPayment();


                    } catch (JSONException | RuntimeException e) { // a bad amount: requestPayment throws
                        e.printStackTrace();
                    }
                }
        }
    }
    /**
     * Reads paymentMethodData.tokenizationData.token from the result JSON into
     * AppConfig.GOOGLEPAY_APPTOKEN. A null JSON returns without changing it, so an earlier token
     * remains.
     */
    public final void handlePaymentData(PaymentData paymentData) {
        final String paymentInfo = paymentData.toJson();

        if (paymentInfo == null) {
            return;
        }
        try {
            final JSONObject paymentMethodData =
                    new JSONObject(paymentInfo).getJSONObject("paymentMethodData");

             AppConfig.GOOGLEPAY_APPTOKEN = paymentMethodData
                    .getJSONObject("tokenizationData")
                    .getString("token");
            // Only checks that info exists. If it is missing, a RuntimeException follows even
            // though the token has already been stored.
            paymentMethodData.getJSONObject("info");



        } catch (JSONException e) {

            throw new RuntimeException("The selected garment cannot be parsed from the list of elements");
        }
    }
    /**
     * Handles the Google Pay result and posts the payment reference to the last loaded page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful result for 991 is handled. Cancellations and errors fall through, and
        // nothing is posted.
        super.onActivityResult(requestCode, resultCode, data);
        // Request code passed to AutoResolveHelper
        if (requestCode == 991 && resultCode == Activity.RESULT_OK) {
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        handlePaymentData(paymentData);
                        // Each value is URL-encoded, e.g. amount 12.5 and mark ab give
                        // payType=google&amount=12.5&unique_mark=ab&paymentReference=<token>.
                        String url_add = "payType=google&amount="+ formValue(AppConfig.GOOGLEPAY_AMOUNT)+
                                "&unique_mark="+ formValue(AppConfig.GOOGLEPAY_UNIQUE_MARK)+"&paymentReference="+ formValue(AppConfig.GOOGLEPAY_APPTOKEN);
                        postData=null;
                        try {

                            postData=url_add.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // If the last finished page is not on a portal host, the payment fields
                        // are built but never sent.
                        if (isPortalUrl(lastFinishedUrl)) {
                            webView.postUrl(lastFinishedUrl,postData);
                        }
                        Log.e("0099", "onActivityResult: "+ AppConfig.VALUE_URL );
        }
    }

    /** A value for a form body, URL-encoded ("null" stays as concatenation gave it). */
    private static String formValue(String value) {
        // String.valueOf turns null into the text "null". UTF-8 is always supported in Java, so
        // the catch branch does not run.
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Compares only scheme and host, ignoring case, against VALUE_URL and WASHBOARD_URL. Port and
     * path are ignored, so any page on a matching host passes. The same host over http, when the
     * base uses https, does not pass. A null URL, or one without scheme or host, is rejected.
     */
    private boolean isPortalUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        String host = target.getHost();
        String scheme = target.getScheme();
        if (host == null || scheme == null) {
            return false;
        }
        // A base that is null is skipped, so with both null every URL is rejected.
        for (String base : new String[]{AppConfig.VALUE_URL, AppConfig.WASHBOARD_URL}) {
            if (base == null) {
                continue;
            }
            Uri baseUri = Uri.parse(base);
            if (host.equalsIgnoreCase(baseUri.getHost()) && scheme.equalsIgnoreCase(baseUri.getScheme())) {
                return true;
            }
        }
        return false;
    }
    @SuppressLint("NewApi")
    public void requestPayment() {

        Optional<JSONObject> paymentDataRequestJson = null;
        try {


            // Multiplies the amount text by PaymentsUtil.CENTS_IN_A_UNIT. Math.round then removes
            // floating-point error, so a product such as 1233.9999999999998 becomes 1234. A
            // non-numeric amount throws here.
            Double amountInCents =Double.valueOf(Double.parseDouble(AppConfig.GOOGLEPAY_AMOUNT)*PaymentsUtil.CENTS_IN_A_UNIT.longValue());

            paymentDataRequestJson = PaymentsUtil.getPaymentDataRequest(Math.round(amountInCents));

        // An empty Optional from PaymentsUtil means no request is built, and no payment sheet is
        // shown.
        if (!paymentDataRequestJson.isPresent()) {
            return;
        }
        PaymentDataRequest request =
                PaymentDataRequest.fromJson(paymentDataRequestJson.get().toString());

        if (request != null) {
            // resolveTask shows the payment sheet and sends its outcome to onActivityResult under
            // code 991.
            AutoResolveHelper.resolveTask(
                    paymentsClient.loadPaymentData(request),
                    RefillActivity.this,
                    991
            );
        }}catch (Exception e){
            Log.e("0099google", "requestPayment: "+e.toString() );
            // Every failure in this method is logged and rethrown unchecked. The bridge method's
            // catch then absorbs it.
            throw new RuntimeException("The price cannot be deserialized from the JSON object.");
        }
    }
}
