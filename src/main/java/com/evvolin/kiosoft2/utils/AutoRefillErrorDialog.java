package com.evvolin.kiosoft2.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evvolin.kiosoft2.R;

/**
 * Tells the user the automatic refill failed; its button leads to the card settings.
 */
public class AutoRefillErrorDialog extends DialogFragment {
    public static final String TAG = "AutoRefillErrorDialog";

    public interface OnButtonClickListener {
        void onButtonClicked();
    }

    public OnButtonClickListener listener;

    /** message "" shows the standard text. */
    public static AutoRefillErrorDialog newInstance(String message) {
        AutoRefillErrorDialog dialog = new AutoRefillErrorDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tip, container, false);
        String message = requireArguments().getString("message");
        ((TextView) view.findViewById(R.id.tv_tip_title)).setText(R.string.auto_refill_error_title);
        ((TextView) view.findViewById(R.id.tv_tip_message)).setText(TextUtils.isEmpty(message) ? getString(R.string.auto_refill_error) : message);
        view.findViewById(R.id.btn_tip_cancel).setVisibility(View.GONE);
        view.findViewById(R.id.btn_tip_ok).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onButtonClicked();
        });
        return view;
    }
}
