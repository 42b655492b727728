/*
 * Dialog button handler for giving up on a failed order request; it ends the Unionpay page through
 * its result handler with failure code 2.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class CancelPayListener implements DialogInterface.OnClickListener {
    final UppayPayTask payTask;

    CancelPayListener(UppayPayTask payTask) {
        this.payTask = payTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        payTask.uppayPage.resultHandler.finishWithFailure(2);
    }
}
