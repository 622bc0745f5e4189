// Stand-in for com.scwang.smartrefresh.layout 1.x (not served by the registries): a layout that
// holds the scrolling content of a history screen.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SmartRefreshLayout extends FrameLayout {
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
