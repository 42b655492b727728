package com.netease.mpay;

import android.content.DialogInterface;

/**
 * Gives up on the Alipay order and closes with failure state 2.
 */
class AlipayAbortListener implements DialogInterface.OnClickListener {
    final AlipayLoginTask task;

    AlipayAbortListener(AlipayLoginTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.owner.resultReturner.finishWithFailure(2);
    }
}
