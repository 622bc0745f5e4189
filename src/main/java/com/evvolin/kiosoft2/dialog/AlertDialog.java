/*
 * Builds a no-title dialog around one layout and caches view lookups. create applies the Builder's
 * options in the order Dialog needs: window feature, then content, then cancelable, then window
 * size.
 */
package com.evvolin.kiosoft2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evvolin.kiosoft2.R;

/**
 * A dialog showing one layout, built with a Builder; getView finds the layout's views.
 */
public class AlertDialog extends Dialog {
    /**
     * A null result from findViewById is stored too, but get returns null for it just as for a
     * miss, so such an ID is looked up again on each call.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public AlertDialog(Context context) {
        super(context, R.style.dialog);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public static class Builder {
        private final Context context;
        private boolean cancelable = true;
        private int layoutRes;
        private boolean fullWidth;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setContentView(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder fullWidth() {
            this.fullWidth = true;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            // Must come before setContentView, since a window feature cannot be requested once
            // content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layoutRes);
            dialog.setCancelable(cancelable);
            // The width is set only after setContentView; the height stays sized to the content.
            if (fullWidth && dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
