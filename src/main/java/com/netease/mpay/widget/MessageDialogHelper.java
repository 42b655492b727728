/*
 * Wraps AlertDialog.Builder for the SDK's message boxes on the given context. showAlertDialog
 * cannot be dismissed with the back key or an outside tap, so its one button is the only way out.
 * showConfirmDialog leaves that choice to its cancelable flag. showMessage is an alert with the
 * platform's OK label and no listener.
 */
package com.netease.mpay.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows message dialogs with one or two buttons. Every button closes the dialog after its
 * listener (which may be null) has run.
 */
public class MessageDialogHelper {
    private Context context;

    public MessageDialogHelper(Context context) {
        this.context = context;
    }

    /**
     * A null listener is allowed; the button then just closes the dialog.
     */
    public void showAlertDialog(String message, String buttonText, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(buttonText, listener)
                .setCancelable(false).show();
    }

    public void showConfirmDialog(String message, String positiveText, DialogInterface.OnClickListener positive,
            String negativeText, DialogInterface.OnClickListener negative, boolean cancelable) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(positiveText, positive)
                .setNegativeButton(negativeText, negative).setCancelable(cancelable).show();
    }

    public void showMessage(String message) {
        showAlertDialog(message, context.getString(android.R.string.ok), null);
    }
}
