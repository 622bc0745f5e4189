/*
 * Asks how many points to spend on a start. The total and maximum arrive as arguments and are
 * shown in the layout. OK parses the entry, caps it at the maximum and passes it to okListener.
 * Cancel calls cancelListener. Both buttons dismiss first and do nothing more when their listener
 * is unset.
 */
package com.evvolin.kiosoft2.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvolin.kiosoft2.R;

/**
 * Asks how many points to spend on a start: shows the price and the most points that can be
 * used; OK reports the points entered (at most that maximum), Cancel gives up the start.
 */
public class SelectPointsStartDialog extends TipDialogFragment {
    public static final String TAG = "SelectPointsStartDialog";

    public interface OnButtonOkClickListener {
        void onOkClick(int point);
    }

    public interface OnButtonCancelClickListener {
        void onCancelClick();
    }

    public OnButtonOkClickListener okListener;
    public OnButtonCancelClickListener cancelListener;

    /**
     * total is cents as text for Utils.formatMoney. max is number text and may have a decimal
     * part.
     */
    public static SelectPointsStartDialog newInstance(String total, String max) {
        SelectPointsStartDialog dialog = new SelectPointsStartDialog();
        Bundle args = new Bundle();
        args.putString("total", total);
        args.putString("max", max);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnButtonOkClickListener(OnButtonOkClickListener listener) {
        this.okListener = listener;
    }

    public void setOnButtonCancelClickListener(OnButtonCancelClickListener listener) {
        this.cancelListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_points, container, false);
        String total = requireArguments().getString("total");
        String max = requireArguments().getString("max");
        ((TextView) view.findViewById(R.id.tv_points_total)).setText(getString(R.string.points_total, Utils.formatMoney(total)));
        ((TextView) view.findViewById(R.id.tv_points_max)).setText(getString(R.string.points_max, max));
        EditText pointsEdit = view.findViewById(R.id.et_points);
        view.findViewById(R.id.btn_points_cancel).setOnClickListener(v -> {
            dismiss();
            if (cancelListener != null) cancelListener.onCancelClick();
        });
        view.findViewById(R.id.btn_points_ok).setOnClickListener(v -> {
            String text = pointsEdit.getText().toString().trim();
            // An empty field counts as 0. Text that is not a whole number within int range makes
            // parseInt throw before dismiss, so the dialog stays open.
            int point = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
            // max is read as a double and truncated, so "12.9" gives 12.
            int most = (int) Double.parseDouble(max);
            dismiss();
            // Math.min caps the entry: 30 with max "20.0" reports 20. A negative entry such as -5
            // passes through unchanged.
            if (okListener != null) okListener.onOkClick(Math.min(point, most));
        });
        return view;
    }
}
