package com.netease.mpay;

import android.content.DialogInterface;

/**
 * Fetches the Alipay order again with a new task.
 */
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
