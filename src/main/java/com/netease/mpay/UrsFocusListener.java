/*
 * Focus listener for the account field, shared by three pages; each constructor leaves exactly one
 * target set. onFocusChange checks UrsLoginPage first, then BindUrsLoginPage, and otherwise falls
 * back to the login delegate, whose updateUrsClearButton decides the icon's visibility.
 */
package com.netease.mpay;

import android.view.View;

class UrsFocusListener implements View.OnFocusChangeListener {
    final UrsLoginDelegate loginPage;

    UrsFocusListener(UrsLoginDelegate loginPage) {
        this.loginPage = loginPage;
    }

    UrsFocusListener(UrsLoginPage outer) {
        this.loginPage = null;
        this.outer = outer;
    }

    UrsFocusListener(BindUrsLoginPage bindPage) {
        this.loginPage = null;
        this.bindPage = bindPage;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Re-evaluates the account clear button whenever focus is gained or lost.
        if (outer != null) {
            outer.updateUrsClearButton();
            return;
        }
        if (bindPage != null) {
            bindPage.updateUrsClearButton();
            return;
        }
        loginPage.updateUrsClearButton();
    }

    private UrsLoginPage outer;
    private BindUrsLoginPage bindPage;
}
