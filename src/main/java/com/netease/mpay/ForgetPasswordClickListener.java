package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class ForgetPasswordClickListener implements View.OnClickListener {
    final UrsLoginDelegate loginPage;

    ForgetPasswordClickListener(UrsLoginDelegate loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    public void onClick(View v) {
        String findPwdUrl = "https://account.example/reg/reg_mob2_retake_pw.jsp";
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(loginPage.activity,
                "0", null);
        Bundle data = new Bundle();
        data.putString("0", "1");
        data.putString("1", loginPage.resources.getString(R.string.netease_mpay__login_forget_password_title));
        data.putString("2", findPwdUrl);
        data.putSerializable("3", loginPage.config);

        intent.putExtras(data);
        loginPage.activity.startActivityForResult(intent, 3);
    }
}
