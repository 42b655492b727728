/*
 * Bind button of BindUrsLoginPage. It checks the typed URS name and the password and shows the
 * first failing check for two seconds. Only when all checks pass does it start BindUrsTask.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.CursorUtils;
import com.netease.mpay.widget.KeyboardUtils;
import com.netease.mpay.widget.SafeClickListener;

class BindClickListener extends SafeClickListener {
    final BindUrsLoginPage page;

    BindClickListener(BindUrsLoginPage page) {
        this.page = page;
    }

    @Override
    protected void onSafeClick(View v) {
        CursorUtils.hideCursor(page.ursInput);
        KeyboardUtils.hideKeyboard(page.activity, v.getWindowToken());
        String urs = page.ursInput.getText().toString();
        if (urs.equals("")) {
            page.loginFailView.show(page.resources.getString(R.string.netease_mpay__login_login_failed_urs_empty), 2000);
        } else if (!StringUtils.isValidEmail(urs)) {
            page.loginFailView.show(page.resources.getString(R.string.netease_mpay__login_login_failed_urs_format_error), 2000);
        } else if (page.passwordInput.getText().toString().length() == 0) {
            page.loginFailView.show(page.resources.getString(R.string.netease_mpay__login_login_failed_password_empty), 2000);
        } else {
            new BindUrsTask(page).execute();
        }
    }
}
