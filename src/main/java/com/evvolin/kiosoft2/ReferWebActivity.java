/*
 * Opens the refer-a-friend page of the portal in a WebView after a mobile access sign-in. onCreate
 * sets up the WebView, clears cookies and posts the user ID, token and referral URL as a form body
 * to /auth/mobile_access. The WebViewClient records each started URL in currentUrl. When a
 * navigation follows a page started at auth/mobile_login, the client sends the saved body once
 * more as a POST and then clears it. A finished URL ending in the back fragment closes the screen.
 * A chrome client shows a progress overlay and hides it after two complete loads.
 */
package com.evvolin.kiosoft2;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.utils.CommonDialog;

import java.io.UnsupportedEncodingException;

public class ReferWebActivity extends BaseActivity {
    public WebView          webView;
    public RelativeLayout   progressBar;
    /**
     * URL from the latest onPageStarted. It is empty until the first page starts and is reset to
     * empty after the one re-post.
     */
    public String currentUrl="";
    public String referUrl="";
    /**
     * UTF-8 form body sent to mobile_access and re-sent at most once by shouldOverrideUrlLoading.
     * It is null after that, or if encoding fails.
     */
    public byte[] postDate;
    /**
     * Counts loads that reach 100. The overlay hides on the second, and the count then restarts at
     * zero.
     */
    public int loadCount=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_refill);
        mTitle.setText(getText(R.string.title_refer_friend));
        mNavigationView.getMenu().findItem(R.id.nav_refer).setChecked(true);
        toolbar.setVisibility(View.GONE);
        webView=findViewById(R.id.webView1);
        progressBar=findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        // Pages are always fetched from the network, and cookies are removed a few lines below.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the web content follows the IS_AUTOMATION flag of MyApplication.
            WebView.setWebContentsDebuggingEnabled(MyApplication.getInstance().IS_AUTOMATION);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        CookieManager.getInstance().removeAllCookie();


        // The referral URL travels as the url field of the form, next to user_id and token, e.g.
        // user_id=42&token=<token>&url=<WASHBOARD_URL>/tenant/referral.
        referUrl=AppConfig.WASHBOARD_URL+"/tenant/referral";
        String url_add = "user_id=" + AppConfig.USER_ID + "&token=" + AppConfig.USER_TOKEN+"&url="+referUrl;

        // The toolbar hidden earlier is shown again, with the text title in place of the title
        // image.
        toolbar.setVisibility(View.VISIBLE);
        mTitleImg.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);
        postDate=null;
        try {

            postDate=url_add.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The client is attached after postUrl. The load runs asynchronously, so this first page
        // still reaches its callbacks.
        webView.postUrl(AppConfig.WASHBOARD_URL+"/auth/mobile_access", postDate);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A page whose URL ends in this fragment closes the activity. This lets the web
                // content hand control back to the app.
                if (url.endsWith("#back_to_Kiosoft")) {
                    ReferWebActivity.this.finish();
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
                // The dialog text depends on connectivity. With a network it reports a load
                // failure, and without one it shows the refill error strings.
                if (isNetworkAvailable()) {
                    CommonDialog.openSingleDialog(ReferWebActivity.this,getResources().getString(R.string.err_load_failed),getResources().getString(R.string.err_msg_try_again));

                }else {
                    CommonDialog.openSingleDialog(ReferWebActivity.this,getResources().getString(R.string.err_refill_title),getResources().getString(R.string.err_refill_msg));
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // If the previous page started at auth/mobile_login, the next navigation goes out
                // as a POST with the saved body. Clearing currentUrl and postDate then stops this
                // from repeating. Every other link loads as a plain GET, and returning true keeps
                // all navigation inside this WebView.
                if(currentUrl.endsWith("auth/mobile_login")){
                    view.postUrl(url,postDate);
                    currentUrl = "";
                    postDate=null;
                }else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Each load that reaches 100 raises loadCount, and the overlay hides only at 2.
                // Example: mobile_access completing gives 1 and the overlay stays; the next page
                // completing gives 2, hides it and resets the count.
                if (progress == 100) {
                    loadCount++;
                    setTitle(getString(R.string.load_completed));
                    if (progressBar.getVisibility() != View.GONE&&loadCount>=2) {
                        progressBar.setVisibility(View.GONE);
                        loadCount=0;
                    }
                } else {
                    // Any progress below 100 shows the overlay again and sets the loading title.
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
        // Back with history calls goBack. On the referral page the activity is finished as well,
        // and goBack still runs. Without history, the default key handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if (webView.getUrl()!=null&&webView.getUrl().endsWith("tenant/referral")) {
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
        // Checks nav_refer again on every resume, not only in onCreate.
        super.onResume();
        mNavigationView.getMenu().findItem(R.id.nav_refer).setChecked(true);
    }
}
