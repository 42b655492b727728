/*
 * Check-result button of the phase-4 network-error dialog; finishes EPayActivity with result code
 * 5 via finishWithResult.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class EPayFinishDialogListener implements DialogInterface.OnClickListener {
    final EPayWebViewClient client;

    EPayFinishDialogListener(EPayWebViewClient client){
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        client.page.finishWithResult();
    }
}
