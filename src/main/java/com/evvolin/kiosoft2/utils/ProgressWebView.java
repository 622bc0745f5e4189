package com.evvolin.kiosoft2.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView for the portal pages.
 */
public class ProgressWebView extends WebView {
    /**
     * Layout inflation calls this constructor, so the view can be declared in XML.
     */
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
