/*
 * Continue button of EPayActivity's exit dialog: only dismisses the dialog, leaving the payment
 * page open.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

class EPayDismissListener implements View.OnClickListener {
    final EPayActivity page;
    final Dialog dialog;

    EPayDismissListener(EPayActivity page, Dialog dialog){
        this.page = page;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
