/*
 * Abort button of the network-error dialog shown in phase 4; ends EPayActivity through its
 * navigator with failure code 2.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class EPayAbortListener implements DialogInterface.OnClickListener {
    final EPayWebViewClient client;

    EPayAbortListener(EPayWebViewClient client){
        this.client = client;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        client.page.navigator.finishWithFailure(2);
    }
}
