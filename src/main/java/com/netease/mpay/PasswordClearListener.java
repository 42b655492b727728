/*
 * Click handler for the password clear icon; it empties the password field of whichever owner it
 * was built with, the login delegate or a UrsLoginPage.
 */
package com.netease.mpay;

import android.view.View;

class PasswordClearListener implements View.OnClickListener {
    final UrsLoginDelegate loginPage;

    PasswordClearListener(UrsLoginDelegate loginPage) {
        this.loginPage = loginPage;
    }

    PasswordClearListener(UrsLoginPage outer) {
        this.loginPage = null;
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        if (outer != null) {
            // Empties only the password field and leaves the account name as it is.
            outer.passwordInput.setText("");
            return;
        }
        // On the delegate path, the PasswordTextWatcher attached to this field reacts to the
        // cleared text as it would to any edit.
        loginPage.passwordInput.setText("");
    }

    private UrsLoginPage outer;
}
