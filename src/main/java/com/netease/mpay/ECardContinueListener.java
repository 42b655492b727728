/*
 * Keeps the dialog it dismisses and the page it belongs to; no result is set and nothing finishes,
 * so the card payment carries on.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

/**
 * Continue button of the return-to-game dialog: only closes the dialog, and the card page stays.
 */
class ECardContinueListener implements View.OnClickListener {
    final ECardActivity page;
    final Dialog dialog;

    ECardContinueListener(ECardActivity page, Dialog dialog) {
        this.page = page;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
