/*
 * Clear button of the bind page: empties both inputs, hides itself and calls the page's
 * suppressDropDown.
 */
package com.netease.mpay;

import android.view.View;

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
        page.suppressDropDown();
    }
}
