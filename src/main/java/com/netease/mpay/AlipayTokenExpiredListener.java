/*
 * Holds the AlipayLoginTask only to reach its owner's result returner when the button is pressed.
 */
package com.netease.mpay;

import android.content.DialogInterface;

/**
 * Confirm button of the token-expired notice: closes the Alipay screen as cancelled.
 */
class AlipayTokenExpiredListener implements DialogInterface.OnClickListener {
    final AlipayLoginTask task;

    AlipayTokenExpiredListener(AlipayLoginTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.owner.resultReturner.finishWithCancel();
    }
}
