/*
 * Watches password edits to keep the clear icon current. On the login delegate it also records
 * when the user has replaced the auto-filled placeholder password. The bind page variant only
 * updates its delete icon.
 */
package com.netease.mpay;

import android.text.Editable;
import android.text.TextWatcher;

class PasswordTextWatcher implements TextWatcher {
    final UrsLoginDelegate loginPage;
    private BindUrsLoginPage bindPage;

    PasswordTextWatcher(UrsLoginDelegate loginPage) {
        this.loginPage = loginPage;
    }

    PasswordTextWatcher(BindUrsLoginPage bindPage) {
        this.loginPage = null;
        this.bindPage = bindPage;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (bindPage != null) {
            // The bind page keeps no placeholder password, only the delete icon.
            bindPage.updateDeleteButton(bindPage.passwordInput, bindPage.passwordClearButton);
            return;
        }
        loginPage.updateClearButton(loginPage.passwordInput, loginPage.passwordClearButton);
        // Mark the password as edited once it differs from the placeholder password
        if (!loginPage.passwordEdited && !loginPage.passwordInput.getText().toString().equals(loginPage.placeholderPassword)) {
            loginPage.passwordEdited = true;
        }
    }
}
