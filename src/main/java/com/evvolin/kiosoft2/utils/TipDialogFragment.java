package com.evvolin.kiosoft2.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evvolin.kiosoft2.R;

/**
 * The base of the app's small dialog fragments: whether one shows, and the dialog_tip layout
 * (title, message, Cancel, OK) for the tips that use it.
 */
public class TipDialogFragment extends DialogFragment {

    /** Added counts as showing: an added fragment must be dismissed before it is shown again. */
    public boolean isShowing() {
        // isAdded is true from the transaction that adds the fragment, before the window appears.
        // Showing an added fragment again throws IllegalStateException.
        return isAdded();
    }

    /** dialog_tip with this title and message. A button closes the tip, then runs its action; Cancel without one is hidden. */
    View tipView(LayoutInflater inflater, ViewGroup container, CharSequence title, CharSequence message, Runnable onCancel, Runnable onOk) {
        View view = inflater.inflate(R.layout.dialog_tip, container, false);
        ((TextView) view.findViewById(R.id.tv_tip_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_tip_message)).setText(message);
        View cancel = view.findViewById(R.id.btn_tip_cancel);
        if (onCancel == null) {
            // GONE so the hidden button takes no space in the layout.
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setOnClickListener(v -> {
                dismiss();
                onCancel.run();
            });
        }
        view.findViewById(R.id.btn_tip_ok).setOnClickListener(v -> {
            dismiss();
            // onOk is run without a null check, so every caller must pass one.
            onOk.run();
        });
        return view;
    }
}
