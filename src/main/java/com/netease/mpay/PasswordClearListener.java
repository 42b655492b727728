package com.netease.mpay;

import android.view.View;

class PasswordClearListener implements View.OnClickListener {
    final UrsLoginDelegate loginPage;

    PasswordClearListener(UrsLoginDelegate loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    public void onClick(View v) {
        loginPage.passwordInput.setText("");
    }
}
