/*
 * Dialog button handler that does nothing, for buttons that only need to close the dialog.
 */
package com.netease.mpay;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
