/*
 * Opens the password recovery web page in a new activity when the forgot-password link is clicked,
 * and waits for its result under request code 3. It serves either the login delegate or a
 * UrsLoginPage, depending on which constructor was used; onClick checks the page reference first.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class ForgetPasswordClickListener implements View.OnClickListener {
    final UrsLoginDelegate loginPage;

    ForgetPasswordClickListener(UrsLoginDelegate loginPage) {
        this.loginPage = loginPage;
    }

    ForgetPasswordClickListener(UrsLoginPage outer) {
        this.loginPage = null;
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        // A non-null page reference means the second constructor was used, so the delegate
        // reference is null and must not be touched.
        if (outer != null) {
            openForPage();
            return;
        }
        String findPwdUrl = "https://account.example/reg/reg_mob2_retake_pw.jsp";
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(loginPage.activity,
                "0", null);
        // Extras are keyed "0" to "3": page kind "1", the title, the target address and the
        // serialized config.
        Bundle data = new Bundle();
        data.putString("0", "1");
        data.putString("1", loginPage.resources.getString(R.string.netease_mpay__login_forget_password_title));
        data.putString("2", findPwdUrl);
        data.putSerializable("3", loginPage.config);

        intent.putExtras(data);
        loginPage.activity.startActivityForResult(intent, 3);
    }

    private void openForPage() {
        // Same launch shape as phone registration, but with kind "1", a fixed URL and request code
        // 3, which the forum launch also uses.
        Intent i = MpayLoginActionBarActivity.getLaunchIntent(outer.activity,
                "0", null);
        Bundle extras = new Bundle();
        extras.putString("0",
                "1");
        extras.putString("1",
                outer.resources.getString(R.string.netease_mpay__login_forget_password_title));
        extras.putString("2",
                "https://reg.mail.example/reg/reg_mob2_retake_pw.jsp");
        extras.putSerializable("3", outer.config);
        i.putExtras(extras);
        outer.activity.startActivityForResult(i,
                3);
    }

    private UrsLoginPage outer;
}
