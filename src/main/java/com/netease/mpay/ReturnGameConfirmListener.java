/*
 * Confirm button of the return-to-game dialog. It dismisses the dialog before ending the screen
 * through finishWithFailure(2), the same exit as the menu item.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

class ReturnGameConfirmListener implements View.OnClickListener {
    final McardPresenter presenter;
    final Dialog dialog;
    ReturnGameConfirmListener(McardPresenter presenter, Dialog dialog) {
        this.presenter = presenter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        presenter.returnHelper.finishWithFailure(2);
    }
}
