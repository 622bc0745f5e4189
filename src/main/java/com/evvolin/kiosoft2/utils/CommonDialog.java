/*
 * Shows AlertDialogs. The two shorthand methods fill in defaults and hand off to openDialog, which
 * builds the dialog, shows it and keeps it and its context in two static fields. dismissDialog
 * closes that remembered dialog only when it is given the same context object, and it always
 * clears both fields.
 */
package com.evvolin.kiosoft2.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.evvolin.kiosoft2.R;

/**
 * The app's message dialogs. An empty title or button text leaves that part out.
 */
public class CommonDialog {
    // The dialog opened last, so a screen can close it when it comes back.
    private static AlertDialog lastDialog;
    /**
     * dismissDialog compares this with the context it receives by reference, not by equals.
     */
    private static Context lastContext;

    public static void openSingleDialog(Context context, String title, String msg) {
        // A null dismiss listener means openDialog sets no dismiss listener.
        openSingleDialog(context, title, msg, null);
    }

    public static void openSingleDialog(Context context, String title, String msg, DialogInterface.OnDismissListener dismissListener) {
        // The neutral and negative texts are "", so only the OK button appears. Cancelable is
        // false, so back or a touch outside does not close the dialog, and the user must press OK.
        openDialog(context, context.getString(R.string.dialog_ok), "", "", title, msg, -1, false,
                (dialog, which) -> dialog.dismiss(), null, null, dismissListener);
    }

    public static void openDoubleDialog(Context context, String okText, String cancelText, String title, String msg,
                                        DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener,
                                        DialogInterface.OnDismissListener dismissListener) {
        // When no cancel listener is given, a plain dismiss is used instead.
        openDialog(context, okText, "", cancelText, title, msg, -1, false, okListener,
                null, cancelListener != null ? cancelListener : (dialog, which) -> dialog.dismiss(), dismissListener);
    }

    /** iconRes -1 shows no icon. */
    public static void openDialog(Context context, String yesText, String neutralText, String noText, String title, String msg,
                                  int iconRes, boolean cancelable,
                                  DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener neutralListener,
                                  DialogInterface.OnClickListener noListener, DialogInterface.OnDismissListener dismissListener) {
        // With cancelable false, back and outside touches leave the dialog open.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        if (!TextUtils.isEmpty(msg)) builder.setMessage(msg);
        if (iconRes != -1) builder.setIcon(iconRes);
        if (!TextUtils.isEmpty(yesText)) builder.setPositiveButton(yesText, yesListener);
        if (!TextUtils.isEmpty(neutralText)) builder.setNeutralButton(neutralText, neutralListener);
        if (!TextUtils.isEmpty(noText)) builder.setNegativeButton(noText, noListener);
        if (dismissListener != null) builder.setOnDismissListener(dismissListener);
        // This replaces any earlier reference without dismissing that dialog. An older dialog that
        // is still open can then no longer be closed through dismissDialog.
        lastDialog = builder.create();
        lastContext = context;
        lastDialog.show();
    }

    /** Closes the dialog last opened on this context, if it still shows. */
    public static void dismissDialog(Context context) {
        // If the context differs, the dialog stays open, but the fields below are still cleared.
        if (lastDialog != null && lastContext == context && lastDialog.isShowing()) {
            lastDialog.dismiss();
        }
        // Both fields are cleared even when nothing was dismissed, so a repeated call does
        // nothing.
        lastDialog = null;
        lastContext = null;
    }
}
