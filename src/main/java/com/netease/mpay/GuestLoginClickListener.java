/*
 * When the dialog's guest button is pressed, starts a guest LoginTask from the helper's values and
 * uses fromLogin as the show-progress flag.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class GuestLoginClickListener implements DialogInterface.OnClickListener{
    final LoginDialogHelper helper;
    GuestLoginClickListener(LoginDialogHelper helper) {
        this.helper = helper;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        new LoginTask(helper, helper.activity, helper.gameId, helper.listener, helper.fromLogin).execute();
    }
}
