// Stand-in for com.scwang.smartrefresh.layout 1.x (not served by the registries): the text
// footer under the list while it is pulled up, in the words the app sets.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsFooter extends TextView {
    public static String REFRESH_FOOTER_PULLING = "Pull up to load more";
    public static String REFRESH_FOOTER_RELEASE = "Release to load more";
    public static String REFRESH_FOOTER_LOADING = "Loading...";
    public static String REFRESH_FOOTER_REFRESHING = "Refreshing...";
    public static String REFRESH_FOOTER_FINISH = "Load finished";
    public static String REFRESH_FOOTER_FAILED = "Load failed";
    public static String REFRESH_FOOTER_NOTHING = "No more data";

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(REFRESH_FOOTER_PULLING);
    }
}
