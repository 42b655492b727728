package com.netease.mpay;

import android.view.View;

class UrsFocusListener implements View.OnFocusChangeListener {

    UrsFocusListener(UrsLoginPage outer) {
        this.outer = outer;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // Re-evaluates the account clear button whenever focus is gained or lost.
        outer.updateUrsClearButton();
    }

    private UrsLoginPage outer;
}
