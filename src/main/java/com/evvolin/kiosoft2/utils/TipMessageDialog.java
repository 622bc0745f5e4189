/*
 * A two-button tip dialog whose title and message are chosen by the type passed to newInstance.
 * tipView builds it with both Cancel and OK. Each button dismisses the dialog, then calls the
 * matching listener method if a listener is set.
 */
package com.evvolin.kiosoft2.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvolin.kiosoft2.R;

/**
 * The start-machine message as a dialog with Cancel and OK, shown in place of the home screen's
 * banner when accessibility is on. type: 1 start, 2 pick a button, 11 pick a cycle, 3 add time.
 */
public class TipMessageDialog extends TipDialogFragment {
    public static final String TAG = "TipMessageDialog";

    public interface OnButtonClickListener {
        void onCancelClicked();

        void onConfirmClicked();
    }

    /**
     * Not kept in the arguments, so after recreation the buttons only close the dialog until a
     * listener is set again.
     */
    public OnButtonClickListener listener;

    public static TipMessageDialog newInstance(int type) {
        TipMessageDialog dialog = new TipMessageDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int title;
        int message;
        // getInt returns 0 when the key is absent. 0 and any type not listed here fall to the
        // default, which shows the same strings as type 1.
        switch (requireArguments().getInt("type")) {
            case 1:
                title = R.string.startmachine_message13;
                message = R.string.startmachine_message12;
                break;
            case 2:
                title = R.string.startmachine_message13;
                message = R.string.startmachine_message15;
                break;
            case 11:
                title = R.string.startmachine_message18;
                message = R.string.startmachine_message19;
                break;
            case 3:
                title = R.string.startmachine_message17;
                message = R.string.startmachine_message16;
                break;
            default:
                title = R.string.startmachine_message13;
                message = R.string.startmachine_message12;
                break;
        }
        // Both actions are non-null, so tipView keeps the Cancel button visible.
        return tipView(inflater, container, getString(title), getString(message), () -> {
            if (listener != null) listener.onCancelClicked();
        }, () -> {
            if (listener != null) listener.onConfirmClicked();
        });
    }
}
