/*
 * Focus handler that re-evaluates the password clear button, which BindUrsLoginPage shows only
 * while the field has focus and text.
 */
package com.netease.mpay;

import android.view.View;

class PasswordFocusListener2 implements View.OnFocusChangeListener {
    final BindUrsLoginPage page;

    PasswordFocusListener2(BindUrsLoginPage page) {

        this.page = page;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        page.updateDeleteButton(page.passwordInput, page.passwordClearButton);
    }

}
