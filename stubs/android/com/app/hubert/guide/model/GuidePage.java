// Stand-in for NewbieGuide's GuidePage (see NewbieGuide.java): a page's layout, the views that
// close it, whether a tap anywhere closes it, and the views it highlights.
package com.app.hubert.guide.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    private int layoutResId;
    private int[] clickToRemoveIds = new int[0];
    private boolean everywhereCancelable = true;
    private final List<HighLight> highLights = new ArrayList<>();

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage setLayoutRes(int resId, int... clickToRemoveIds) {
        this.layoutResId = resId;
        this.clickToRemoveIds = clickToRemoveIds;
        return this;
    }

    public GuidePage setEverywhereCancelable(boolean everywhereCancelable) {
        this.everywhereCancelable = everywhereCancelable;
        return this;
    }

    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, int round, int padding, HighlightOptions options) {
        highLights.add(new HighLight(view, shape, round, padding, options));
        return this;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public int[] getClickToRemoveIds() {
        return clickToRemoveIds;
    }

    public boolean isEverywhereCancelable() {
        return everywhereCancelable;
    }

    public List<HighLight> getHighLights() {
        return highLights;
    }
}
