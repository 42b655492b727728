/*
 * Dialog button handler that retries the order request by running a fresh UppayPayTask on the same
 * page, because an AsyncTask instance can run only once.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class RetryPayListener implements DialogInterface.OnClickListener {
    final UppayPayTask payTask;

    RetryPayListener(UppayPayTask payTask) {
        this.payTask = payTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new UppayPayTask(payTask.uppayPage, payTask.uppayPage.activity).execute();
    }
}
