/*
 * Builds the web page intent for the action-bar host with extras "0" for the kind, "1" for the
 * title, "2" for the page address and "3" for the page's config.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Opens the forgot-password web page (type "0", kind "1") from the bind page, with request code 3
 * as on the login pages.
 */
class LaunchForgetPasswordClickListener implements View.OnClickListener {
    final BindUrsLoginPage page;

    LaunchForgetPasswordClickListener(BindUrsLoginPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(page.activity, "0", null);
        Bundle data = new Bundle();
        data.putString("0", "1");
        data.putString("1", page.resources.getString(R.string.netease_mpay__login_forget_password_title));
        data.putString("2", "https://account.example/reg/reg_mob2_retake_pw.jsp");
        data.putSerializable("3", page.config);
        intent.putExtras(data);
        // Started for a result with request code 3, so the bind page's handleActivityResult
        // receives the answer under that code.
        page.activity.startActivityForResult(intent, 3);
    }
}
