/*
 * Shows the privacy policy, either as a page fetched from the portal or as content bundled with
 * the app, choosing by portal version and by AppDict checks. onCreate first builds the shared
 * frame through initFrame, so that the navigation menu, title, back icon and menu button fields it
 * uses next are set. It then makes either the WebView or the ScrollView the visible one. Back
 * closes an open start drawer first and otherwise switches to AboutActivity.
 */
package com.evvolin.kiosoft2;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.evvolin.kiosoft2.RoomStatus.Constant;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.Utils;
import com.evvolin.kiosoft2.widget.WebViewWithProgress;

/**
 * Screen reached from the about section, which back returns to.
 */
public class PrivacyActivity extends BaseActivity {

    /**
     * Shows the remote or asset policy page, and is hidden on the branch that uses the ScrollView.
     */
    public WebViewWithProgress          webView;
    /**
     * Holds policy content from the layout, and is visible only on the first AppDict branch.
     */
    public ScrollView             scrollView;
    @Override
    public void onBackPressed() {
        // drawer_layout belongs to the frame that initFrame inflates in onCreate.
        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            // With the drawer closed, back switches to AboutActivity through Utils.changeActivity,
            // and the default back handling is never called.
            Utils.changeActivity(PrivacyActivity.this,AboutActivity.class);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initFrame must run before the findViewById calls below, because mv and sc_privacy live
        // in content_privacy.
        initFrame(R.layout.content_privacy);
        webView = findViewById(R.id.mv);
        scrollView = findViewById(R.id.sc_privacy);

        // Marks nav_about as checked, the same section that back leads to.
        mNavigationView.getMenu().findItem(R.id.nav_about).setChecked(true);
        mTitle.setText(getString(R.string.navi_privacy));
        actionbar_back_icon.setVisibility(View.VISIBLE);
        mMenuBtn.setVisibility(View.GONE);

        // When Utils.getSuitableversion accepts the portal version against
        // Constant.pp_tc_WBVersion, the policy comes from the portal. Otherwise bundled content is
        // used.
        if (Utils.getSuitableversion(Constant.pp_tc_WBVersion,AppConfig.LAUNDRY_PORTAL_VERSION)){
            webView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);

            // Maps the two-letter language code to the word that ends the portal path. Any other
            // code leaves it empty, so the URL stops at Constant.PP_URL. Example: "fr" gives
            // WASHBOARD_URL + PP_URL + "french".
            String language="";
            if(AppConfig.CURRENT_LANGUAGE.equals("en")){
                language="english";
            }
            if(AppConfig.CURRENT_LANGUAGE.equals("fr")){
                language="french";
            }
            if(AppConfig.CURRENT_LANGUAGE.equals("es")){
                language="spanish";
            }
            Log.e("tag","baseURL"+AppConfig.WASHBOARD_URL);
            webView.loadUrl(AppConfig.WASHBOARD_URL+Constant.PP_URL+language);
        }else {

            // On this branch nothing is loaded. The ScrollView shows whatever the layout put in
            // it.
            if (AppDict.isCoinamatic()){
                webView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }else {
                // Both remaining branches hide the ScrollView and load a page bundled in assets.
                if (AppDict.isCpmobile()){
                    scrollView.setVisibility(View.GONE);

                    if(!AppConfig.CURRENT_LANGUAGE.equals("fr")){ // English for Spanish too: it has no page here
                        webView.loadUrl("file:///android_asset/cleanpay_privacy_policy_english.html");
                    }else if (AppConfig.CURRENT_LANGUAGE.equals("fr")){
                        webView.loadUrl("file:///android_asset/cleanpay_privacy_policy_french.html");
                    }

                }else {

                    scrollView.setVisibility(View.GONE);

                    if(!AppConfig.CURRENT_LANGUAGE.equals("fr")){ // English for Spanish too: it has no page here
                        webView.loadUrl("file:///android_asset/other_privacy_policy_english.html");
                    }else if (AppConfig.CURRENT_LANGUAGE.equals("fr")){
                        webView.loadUrl("file:///android_asset/other_privacy_policy_french.html");
                    }

                    // The app name is read here so the client below can pass it to the page.
                    // loadUrl returns before loading, so the client is already set when the page
                    // finishes.
                    String  appName=getResources().getString(R.string.app_name);
                    webView.setWebViewClient(new WebViewClient() {
                        // Runs after every page that finishes in this WebView, so callJS is sent
                        // once per loaded page, not only for the first.
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // Pass the app name to the page's script
                            webView.loadUrl("javascript:callJS('" + appName + "')");
                        }
                    });
                }
            }

        }
    }

}
