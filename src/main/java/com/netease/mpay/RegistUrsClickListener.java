/*
 * Click handler for account registration; it always opens the profile's ursRegister address in the
 * in-app registration page, whose result comes back under request code 1.
 */
package com.netease.mpay;

import android.view.View;

class RegistUrsClickListener extends com.netease.mpay.widget.SafeClickListener {
    final UrsLoginDelegate loginPage;

    RegistUrsClickListener(UrsLoginDelegate loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    protected void onSafeClick(View v) {
        String registUrsUrl = loginPage.accountStore.getProfile().ursRegister;
        loginPage.openRegisterPage(registUrsUrl);
    }
}
