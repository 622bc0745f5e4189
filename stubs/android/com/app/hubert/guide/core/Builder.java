// Stand-in for NewbieGuide's Builder (see NewbieGuide.java): collects a guide's label, pages,
// listener and how many times it may show.
package com.app.hubert.guide.core;

import android.app.Activity;

import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    final Activity activity;
    String label;
    int showCounts = 1;
    boolean alwaysShow;
    final List<GuidePage> guidePages = new ArrayList<>();
    OnGuideChangedListener onGuideChangedListener;

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder setShowCounts(int showCounts) {
        this.showCounts = showCounts;
        return this;
    }

    public Builder alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        guidePages.add(page);
        return this;
    }

    public Builder setOnGuideChangedListener(OnGuideChangedListener listener) {
        this.onGuideChangedListener = listener;
        return this;
    }

    /** Shows the first page now, unless the label has been shown showCounts times already. */
    public Controller show() {
        if (label == null || label.isEmpty()) {
            throw new IllegalArgumentException("the guide layer needs a label");
        }
        Controller controller = new Controller(this);
        controller.show();
        return controller;
    }
}
