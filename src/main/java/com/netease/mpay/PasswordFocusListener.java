/*
 * Focus listener on the password field that refreshes the clear icon through the owning page's
 * updateClearButton, which shows the icon only while the field is focused and non-empty. It routes
 * to a UrsLoginPage when built with one, and otherwise to the login delegate.
 */
package com.netease.mpay;

import android.view.View;

class PasswordFocusListener implements View.OnFocusChangeListener {
    final UrsLoginDelegate loginPage;

    PasswordFocusListener(UrsLoginDelegate loginPage) {
        this.loginPage = loginPage;
    }

    PasswordFocusListener(UrsLoginPage outer) {
        this.loginPage = null;
        this.outer = outer;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Re-evaluates the password clear button both when focus is gained and when it is lost.
        if (outer != null) {
            outer.updateClearButton(outer.passwordInput, outer.passwordClear);
            return;
        }
        loginPage.updateClearButton(loginPage.passwordInput, loginPage.passwordClearButton);
    }

    private UrsLoginPage outer;
}
