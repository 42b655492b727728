package com.netease.mpay;

import android.view.View;

class PasswordClearListener implements View.OnClickListener {

    PasswordClearListener(UrsLoginPage outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View view) {
        // Empties only the password field and leaves the account name as it is.
        outer.passwordInput.setText("");
    }

    private UrsLoginPage outer;
}
