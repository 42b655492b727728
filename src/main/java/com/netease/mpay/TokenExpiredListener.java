/*
 * Dialog button handler for an expired login token; it ends the Unionpay page as cancelled rather
 * than failed.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class TokenExpiredListener implements DialogInterface.OnClickListener {
    final UppayPayTask payTask;

    TokenExpiredListener(UppayPayTask payTask) {
        this.payTask = payTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        payTask.uppayPage.resultHandler.finishWithCancel();
    }
}
