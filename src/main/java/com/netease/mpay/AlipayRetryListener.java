/*
 * Dialog button that retries by starting a new AlipayLoginTask for the same owner and activity,
 * since an AsyncTask can execute only once.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class AlipayRetryListener implements DialogInterface.OnClickListener {
    final AlipayLoginTask task;

    AlipayRetryListener(AlipayLoginTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new AlipayLoginTask(task.owner, task.owner.activity).execute();
    }
}
