/*
 * Watches the password field, keeping its clear button in step and marking the password as edited
 * once the text differs from the auto-filled one.
 */
package com.netease.mpay;

import android.text.Editable;
import android.text.TextWatcher;

class PasswordChangeWatcher implements TextWatcher {

    PasswordChangeWatcher(UrsLoginPage page) {
        this.outer = page;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        outer.updateClearButton(outer.passwordInput, outer.passwordClear);
        // passwordEdited only goes from false to true here; typing the auto-filled text back in
        // does not reset it.
        if (!outer.passwordEdited &&
                !outer.passwordInput.getText().toString().equals(outer.autoPassword)) {
            outer.passwordEdited = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private UrsLoginPage outer;
}
