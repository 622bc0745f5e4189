/*
 * Builds its view through tipView with a fixed title, the message from its arguments and a click
 * action that forwards to the listener.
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
 * Tells the user the automatic refill failed; its button leads to the card settings.
 */
public class AutoRefillErrorDialog extends TipDialogFragment {
    public static final String TAG = "AutoRefillErrorDialog";

    public interface OnButtonClickListener {
        void onButtonClicked();
    }

    public OnButtonClickListener listener;

    /** message "" shows the standard text. */
    public static AutoRefillErrorDialog newInstance(String message) {
        AutoRefillErrorDialog dialog = new AutoRefillErrorDialog();
        // The message travels in the arguments Bundle so it survives the fragment being recreated;
        // the listener field does not, and has to be set again after recreation.
        Bundle args = new Bundle();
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
        // requireArguments() throws when there are no arguments, so create the dialog with
        // newInstance rather than the constructor.
        String message = requireArguments().getString("message");
        // TextUtils.isEmpty covers both null and "", so either one falls back to
        // R.string.auto_refill_error.
        return tipView(inflater, container, getString(R.string.auto_refill_error_title), TextUtils.isEmpty(message) ? getString(R.string.auto_refill_error) : message, null, () -> {
            // With no listener set, the click does nothing here.
            if (listener != null) listener.onButtonClicked();
        });
    }
}
