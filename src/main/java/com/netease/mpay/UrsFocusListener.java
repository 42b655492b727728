package com.netease.mpay;

import android.view.View;

class UrsFocusListener implements View.OnFocusChangeListener {
    final UrsLoginDelegate loginPage;

    UrsFocusListener(UrsLoginDelegate loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        loginPage.updateUrsClearButton();
    }
}
