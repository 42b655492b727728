package com.netease.mpay;

import android.view.View;

/**
 * Clears the account and the password of the bind page.
 */
class ClearUrsClickListener implements View.OnClickListener {
    final BindUrsLoginPage page;

    ClearUrsClickListener(BindUrsLoginPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.ursInput.setText("");
        page.passwordInput.setText("");
        page.ursClearButton.setVisibility(View.GONE);
        page.scheduleDropDown();
    }
}
