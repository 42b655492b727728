/*
 * Cancel button of the return-to-game dialog in McardPresenter. It only dismisses the dialog, so
 * the card payment screen stays open.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final McardPresenter presenter;
    final Dialog dialog;
    DismissDialogListener(McardPresenter presenter, Dialog dialog) {
        this.presenter = presenter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
