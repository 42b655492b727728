package com.netease.mpay;

import android.view.View;

class PasswordFocusListener implements View.OnFocusChangeListener {

    PasswordFocusListener(UrsLoginPage outer) {
        this.outer = outer;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // Re-evaluates the password clear button both when focus is gained and when it is lost.
        outer.updateClearButton(outer.passwordInput, outer.passwordClear);
    }

    private UrsLoginPage outer;
}
