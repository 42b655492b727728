/*
 * Click handler for the confirm button of ECardActivity's exit dialog: closes the dialog, then
 * finishes the activity through its navigator with failure code 2.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

class ECardExitConfirmListener implements View.OnClickListener{
    final ECardActivity activity;
    final Dialog dialog;

    ECardExitConfirmListener(ECardActivity activity, Dialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.navigator.finishWithFailure(2);
    }
}
