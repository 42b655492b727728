/*
 * Login button: checks the account and password fields in a fixed order and either shows a hint
 * with duration 2000 or starts a LoginTask.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.CursorUtils;
import com.netease.mpay.widget.KeyboardUtils;
import com.netease.mpay.widget.SafeClickListener;

class LoginClickListener extends SafeClickListener {

    LoginClickListener(UrsLoginPage outer) {
        this.outer = outer;
    }

    @Override
    protected void onSafeClick(View v) {
        CursorUtils.hideCursor(outer.ursInput);
        KeyboardUtils.hideKeyboard(outer.activity, v.getWindowToken());
        String account = outer.ursInput.getText().toString();
        // Checks run in order: empty account, then text that is not a valid email, then empty
        // password. Text that passes the phone check gets its own hint, which shows the typed
        // account with a mail suffix appended.
        if (account.equals("")) {
            outer.failReasonTip.show(outer.resources.getString(R.string.netease_mpay__login_login_failed_urs_empty), 2000);
        } else if (!StringUtils.isValidEmail(account)) {
            if (StringUtils.isValidPhone(account)) {
                outer.failReasonTip.show(outer.resources.getString(R.string.netease_mpay__login_login_failed_phone_urs_imcomplete) + "\n" + account + "@mail.example", 2000);
            } else {
                outer.failReasonTip.show(outer.resources.getString(R.string.netease_mpay__login_login_failed_urs_format_error), 2000);
            }
        } else {
            if (outer.passwordInput.getText().toString().length() == 0) {
                outer.failReasonTip.show(outer.resources.getString(R.string.netease_mpay__login_login_failed_password_empty), 2000);
                // Along with the hint, an empty password also passes the valid account to
                // findAccount. LoginTask runs only when both fields are filled and the account is
                // a valid email.
                outer.findAccount(account);
            } else {
                new LoginTask(outer).execute();
            }
        }
    }

    private UrsLoginPage outer;
}
