/*
 * Listener on the bind page's cancel button; it sets the result before finish so the opening
 * screen's result handler receives it.
 */
package com.netease.mpay;

import android.view.View;

/**
 * Cancel button of the bind page: result 1, which the opening screen treats as the dialog closed.
 */
class CancelBindClickListener implements View.OnClickListener {
    final BindUrsLoginPage page;

    CancelBindClickListener(BindUrsLoginPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.activity.setResult(1);
        page.activity.finish();
    }
}
