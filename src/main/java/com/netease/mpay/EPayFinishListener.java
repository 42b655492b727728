/*
 * Confirm button of EPayActivity's exit dialog: dismisses the dialog first, then finishes the
 * activity with result code 5 via finishWithResult.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

class EPayFinishListener implements View.OnClickListener {
    final EPayActivity page;
    final Dialog dialog;

    EPayFinishListener(EPayActivity page, Dialog dialog){
        this.page = page;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        page.finishWithResult();
    }
}
