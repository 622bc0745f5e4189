/*
 * A dialog fragment that draws the text passed to newInstance as a QR code with QRCodeUtil and
 * reports when its close button is pressed. The text travels in the fragment arguments, so it is
 * still there when the fragment is recreated.
 */
package com.evvolin.kiosoft2.utils;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvolin.kiosoft2.R;

/**
 * Shows a pay-by-QR code for the machine's reader to scan; its button closes it.
 */
public class DisplayQRCodeDialog extends TipDialogFragment {
    public static final String TAG = "DisplayQRCodeDialog";

    public interface OnButtonClickListener {
        void onButtonClick();
    }

    /**
     * The listener is not kept in the arguments. After the fragment is recreated it is null until
     * set again, and the button then only closes the dialog.
     */
    public OnButtonClickListener listener;

    public static DisplayQRCodeDialog newInstance(String qr) {
        DisplayQRCodeDialog dialog = new DisplayQRCodeDialog();
        Bundle args = new Bundle();
        // This key must match the one read in onCreateView.
        args.putString("qr", qr);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_display_qrcode, container, false);
        ImageView qrImage = view.findViewById(R.id.iv_qrcode);
        try {
            // If encoding throws for any reason, the error is only logged. The image stays blank
            // and the dialog still shows.
            qrImage.setImageBitmap(QRCodeUtil.createQRCode(requireArguments().getString("qr")));
        } catch (Exception e) {
            Log.e(TAG, "onCreateView: " + e);
        }
        view.findViewById(R.id.btn_qrcode_close).setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs.
            dismiss();
            if (listener != null) listener.onButtonClick();
        });
        return view;
    }
}
