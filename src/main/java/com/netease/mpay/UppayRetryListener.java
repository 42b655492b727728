/*
 * Button handler for the alert shown when the Unionpay SDK cannot be opened on the page; it ends
 * the page with failure code 2.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class UppayRetryListener implements DialogInterface.OnClickListener {
    final UppayPageDelegate uppayPage;

    UppayRetryListener(UppayPageDelegate uppayPage) {
        this.uppayPage = uppayPage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        uppayPage.resultHandler.finishWithFailure(2);
    }
}
