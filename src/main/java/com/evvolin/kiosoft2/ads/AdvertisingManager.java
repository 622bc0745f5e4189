package com.evvolin.kiosoft2.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvolin.kiosoft2.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Places the ads the server's ad level allows (sAdFlag on, level 1 low, 2 medium, 3 high):
 * a banner on the home screen from level 1, on the other screens from level 2, and a full
 * screen native ad from level 3. No ad service is connected, so no ad is ever fetched: a banner
 * stays an empty AdView and the native ad never loads.
 */
public class AdvertisingManager {
    /**
     * Off by default, so no screen gets a banner until this is set.
     */
    public static boolean sAdFlag = false;

    private static AdvertisingManager instance;

    /**
     * Starts at 1 (low) until setLevel is called.
     */
    public int level = 1;

    public static AdvertisingManager getInstance() {
        // Created on the first call and shared after that.
        if (instance == null) {
            instance = new AdvertisingManager();
        }
        return instance;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** Whether the screen of this class name may show a banner. */
    public boolean checkBannerAdPermission(String simpleClassName) {
        if (!sAdFlag) {
            return false;
        }
        // At level 1, only the home screen shows a banner; from level 2, every screen does.
        return "MainActivity".equals(simpleClassName) ? level >= 1 : level >= 2;
    }

    /** Adds a banner to parent, placed by rule (a RelativeLayout verb, e.g. ABOVE) to the anchor view. */
    public void addBannerToRelativeLayoutLocByWidget(Activity activity, String simpleClassName, ViewGroup parent, int anchorViewId, int rule) {
        // At most one banner per parent: an existing ad_banner view stops a second one.
        if (!checkBannerAdPermission(simpleClassName) || parent.findViewById(R.id.ad_banner) != null) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setId(R.id.ad_banner);
        adView.setAdSize(AdSize.BANNER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // For example, RelativeLayout.ABOVE with the bottom bar's id puts the banner right above
        // it.
        params.addRule(rule, anchorViewId);
        parent.addView(adView, params);
    }

    // The native ad: with no ad service none is ever fetched, so none shows.
    public void loadNativeAd(Activity activity) {
    }

    public void showNativeAd(Activity activity) {
    }

    public boolean isNativeAdShow() {
        return false;
    }

    public void dismissNativeAd() {
    }

    public void destroyNativeAd() {
    }
}
