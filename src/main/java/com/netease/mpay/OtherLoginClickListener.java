/*
 * When the dialog's other-login button is pressed, opens the authentication activity with the
 * helper's game id, config, callback and request code; does nothing when fromLogin is set.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class OtherLoginClickListener implements DialogInterface.OnClickListener{
    final LoginDialogHelper helper;
    OtherLoginClickListener(LoginDialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!helper.fromLogin) {
            MpayApi.startAuthenticationActivty(helper.activity, helper.gameId, helper.mpayConfig, helper.callback, helper.requestCode);
        }
    }
}
