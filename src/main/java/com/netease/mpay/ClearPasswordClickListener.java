/*
 * Clear button handler that empties the password field of its BindUrsLoginPage.
 */
package com.netease.mpay;

import android.view.View;

class ClearPasswordClickListener implements View.OnClickListener {

    final BindUrsLoginPage page;

    ClearPasswordClickListener(BindUrsLoginPage page) {

        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.passwordInput.setText("");
    }

}
