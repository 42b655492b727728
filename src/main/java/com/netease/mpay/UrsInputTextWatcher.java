/*
 * Watches the bind page's account field: after each edit it hides the account list and refreshes
 * the clear button. Unlike UrsChangeWatcher, it leaves the password alone.
 */
package com.netease.mpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class UrsInputTextWatcher implements TextWatcher {
    final BindUrsLoginPage page;

    UrsInputTextWatcher(BindUrsLoginPage page) {
        this.page = page;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        page.ursList.setVisibility(View.GONE);
        page.updateUrsClearButton();
    }
}
