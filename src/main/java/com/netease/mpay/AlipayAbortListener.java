/*
 * Dialog button that gives up on the Alipay login: the owning screen finishes through its result
 * returner with failure code 2.
 */
package com.netease.mpay;

import android.content.DialogInterface;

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
