// Stand-in for NewbieGuide's Controller (see NewbieGuide.java): adds each page's GuideLayout to
// the activity's decor view in turn, counts the showings per label in shared preferences, and
// removes the guide.
package com.app.hubert.guide.core;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Controller {
    private static final String PREFS = "NewbieGuide";

    private final Builder builder;
    private final SharedPreferences prefs;
    private GuideLayout currentLayout;
    private int current;

    Controller(Builder builder) {
        this.builder = builder;
        this.prefs = builder.activity.getSharedPreferences(PREFS, 0);
    }

    void show() {
        int shown = prefs.getInt(builder.label, 0);
        if (!builder.alwaysShow && shown >= builder.showCounts) {
            return;
        }
        prefs.edit().putInt(builder.label, shown + 1).apply();
        current = 0;
        showPage();
        if (builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onShowed(this);
        }
    }

    private void showPage() {
        ViewGroup decor = (ViewGroup) builder.activity.getWindow().getDecorView();
        currentLayout = new GuideLayout(builder.activity, builder.guidePages.get(current), this);
        decor.addView(currentLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** A page asked to go: the next page comes up, or after the last the guide is removed. */
    void onPageDismissed() {
        if (current < builder.guidePages.size() - 1) {
            detach();
            current++;
            showPage();
        } else {
            remove();
        }
    }

    public void remove() {
        if (currentLayout == null) {
            return;
        }
        detach();
        if (builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onRemoved(this);
        }
    }

    private void detach() {
        if (currentLayout.getParent() != null) {
            ((ViewGroup) currentLayout.getParent()).removeView(currentLayout);
        }
        currentLayout = null;
    }
}
