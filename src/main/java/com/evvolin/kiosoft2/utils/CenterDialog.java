/*
 * Inflates its layout in onCreate and registers itself as the click handler of every id in
 * listenedItems. onClick dismisses first, then passes the dialog and the tapped view to the
 * listener, which tells the views apart by id.
 */
package com.evvolin.kiosoft2.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evvolin.kiosoft2.R;

/**
 * A dialog in the middle of the screen showing one layout; a tap on one of the given views
 * closes it and reports that view.
 */
public class CenterDialog extends Dialog implements View.OnClickListener {
    public final int layoutResID;
    public final int[] listenedItems;
    public OnCenterItemClickListener listener;

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(CenterDialog dialog, View view);
    }

    public CenterDialog(Context context, int layoutResID, int[] listenedItems) {
        super(context, R.style.dialog);
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResID);
        for (int id : listenedItems) {
            // Each id must exist in the layout; findViewById returns null for an absent id and
            // this call then throws.
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Dismissed before the listener runs, so a listener that shows another dialog does so
        // after this one is closed; with no listener the tap only closes it.
        dismiss();
        if (listener != null) {
            listener.OnCenterItemClick(this, view);
        }
    }
}
