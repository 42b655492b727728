/*
 * Opens phone-number registration at the profile's mobileRegister address. An address on the
 * active service host goes to the in-app registration page through openRegisterPage. Any other
 * host goes to a generic web page activity under request code 2.
 */
package com.netease.mpay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

class RegistPhoneClickListener extends com.netease.mpay.widget.SafeClickListener {
    final UrsLoginDelegate loginPage;

    RegistPhoneClickListener(UrsLoginDelegate loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    protected void onSafeClick(View v) {
        String registPhoneUrl = loginPage.accountStore.getProfile().mobileRegister;

        try {
            Uri registPhoneUri = Uri.parse(registPhoneUrl);
            String registPhoneHost = registPhoneUri.getHost();

            if (registPhoneHost.equals(ServiceHosts.activeHost)) {
                loginPage.openRegisterPage(registPhoneUrl);
            } else {
                Intent intent = MpayLoginActionBarActivity.getLaunchIntent(loginPage.activity,
                        "0", null);
                Bundle data = new Bundle();
                // Page kind "0" here, where password recovery uses kind "1".
                data.putString("0", "0");
                data.putString("1", loginPage.resources.getString(R.string.netease_mpay__login_phone_registration_title));
                data.putString("2", registPhoneUrl);
                data.putSerializable("3", loginPage.config);

                intent.putExtras(data);
                loginPage.activity.startActivityForResult(intent, 2);
            }
        } catch (NullPointerException e) {
            LogUtil.logException(e);
        }
    }
}
