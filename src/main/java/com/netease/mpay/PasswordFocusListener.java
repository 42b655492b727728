package com.netease.mpay;

import android.view.View;

class PasswordFocusListener implements View.OnFocusChangeListener {
    final UrsLoginDelegate loginPage;

    PasswordFocusListener(UrsLoginDelegate loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        loginPage.updateClearButton(loginPage.passwordInput, loginPage.passwordClearButton);
    }
}
