/*
 * Extends Robolectric's ShadowWebView so a test can read the URL and body last passed to postUrl;
 * the override stores them instead of delegating to the parent.
 */
package com.evvolin.kiosoft2;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's ShadowWebView, also keeping what postUrl sent. */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {
    public String postedUrl;
    public byte[] postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = postData;
    }
}
