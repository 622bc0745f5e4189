/*
 * A tip dialog, built with tipView, that tells the user how to start the machine. It shows a fixed
 * title, the given message or a standard one when that is empty, and only an OK button, which
 * closes the dialog and then calls the listener.
 */
package com.evvolin.kiosoft2.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvolin.kiosoft2.R;

/**
 * Tells the user how to start the machine while the app connects to it; OK closes it.
 */
public class StartMachineTipsDialog extends TipDialogFragment {
    public static final String TAG = "StartMachineTipsDialog";

    public interface OnButtonClickListener {
        void onButtonClick();
    }

    public OnButtonClickListener listener;

    /** message "" shows the standard tip. */
    public static StartMachineTipsDialog newInstance(String message) {
        StartMachineTipsDialog dialog = new StartMachineTipsDialog();
        Bundle args = new Bundle();
        // This key must match the one read in onCreateView.
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String message = requireArguments().getString("message");
        // A null or empty message falls back to the standard tip. A null cancel action makes
        // tipView hide Cancel, so OK is the only button.
        return tipView(inflater, container, getString(R.string.start_machine_tips_title), TextUtils.isEmpty(message) ? getString(R.string.start_machine_tips) : message, null, () -> {
            if (listener != null) listener.onButtonClick();
        });
    }
}
