/*
 * Watches the account field of the URS login page. After each edit it hides the saved-account
 * list, refreshes the clear button and may replace the password with the saved one. Only
 * afterTextChanged acts; the other two callbacks are empty.
 */
package com.netease.mpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Reacts to edits in the account field by closing the account list and refreshing the
 * account clear button.
 */
class UrsChangeWatcher implements TextWatcher {

    UrsChangeWatcher(UrsLoginPage page) {
        this.outer = page;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        outer.ursList.setVisibility(View.GONE);
        outer.updateUrsClearButton();
        // An empty password, or one still holding the auto-filled value, is cleared and refilled
        // through fillPasswordIfSaved. A password the user changed is left alone.
        if (outer.passwordInput.getText().toString().equals("") ||
                outer.isAutoPasswordUnchanged()) {
            // Cleared first, so anything fillPasswordIfSaved does not set stays empty rather than
            // showing the previous account's password.
            outer.passwordInput.setText("");
            outer.fillPasswordIfSaved();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Set once by the constructor, and used by every callback even though it is declared here at
     * the end.
     */
    private UrsLoginPage outer;
}
