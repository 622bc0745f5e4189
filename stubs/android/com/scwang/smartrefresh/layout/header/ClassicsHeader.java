// Stand-in for com.scwang.smartrefresh.layout 1.x (not served by the registries): the text
// header over the list while it is pulled down, in the words the app sets.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsHeader extends TextView {
    public static String REFRESH_HEADER_PULLING = "Pull down to refresh";
    public static String REFRESH_HEADER_REFRESHING = "Refreshing...";
    public static String REFRESH_HEADER_LOADING = "Loading...";
    public static String REFRESH_HEADER_RELEASE = "Release to refresh";
    public static String REFRESH_HEADER_FINISH = "Refresh finished";
    public static String REFRESH_HEADER_FAILED = "Refresh failed";
    public static String REFRESH_HEADER_UPDATE = "Last update";
    public static String REFRESH_HEADER_SECONDARY = "Release to open";

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(REFRESH_HEADER_PULLING);
    }
}
