package com.evvolin.kiosoft2.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evvolin.kiosoft2.R;

/**
 * The start-machine message as a dialog with Cancel and OK, shown in place of the home screen's
 * banner when accessibility is on. type: 1 start, 2 pick a button, 11 pick a cycle, 3 add time.
 */
public class TipMessageDialog extends DialogFragment {
    public static final String TAG = "TipMessageDialog";

    public interface OnButtonClickListener {
        void onCancelClicked();

        void onConfirmClicked();
    }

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

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tip, container, false);
        int title;
        int message;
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
        ((TextView) view.findViewById(R.id.tv_tip_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_tip_message)).setText(message);
        view.findViewById(R.id.btn_tip_cancel).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onCancelClicked();
        });
        view.findViewById(R.id.btn_tip_ok).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onConfirmClicked();
        });
        return view;
    }
}
