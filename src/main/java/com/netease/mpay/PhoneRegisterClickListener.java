package com.netease.mpay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class PhoneRegisterClickListener extends SafeClickListener {

    PhoneRegisterClickListener(UrsLoginPage outer) {
        this.outer = outer;
    }

    @Override
    protected void onSafeClick(View v) {
        String cachedPhoneUrl = outer.accountStore.getProfile().mobileRegister;
        Intent i;

        // a missing URL or host ends up as a NullPointerException, which is only logged
        try {
            Uri entry = Uri.parse(cachedPhoneUrl);
            // A URL on ServiceHosts.defaultHost opens the login page (type "3"). Any other host
            // opens MpayLoginActionBarActivity with the URL under request code 2.
            if (entry.getHost().equals(ServiceHosts.defaultHost)) {
                outer.openRegisterPage(cachedPhoneUrl);
            } else {
                i = MpayLoginActionBarActivity
                        .getLaunchIntent(outer.activity, "0",
                                null);
                // Extra "0" is "0" here, "1" for forgot-password and "2" for the forum. Keys "1"
                // to "3" carry title, URL and config in all three.
                Bundle extras = new Bundle();
                extras.putString("0", "0");
                extras.putString("1", outer.resources.getString(R.string.netease_mpay__login_phone_registration_title));
                extras.putString("2", cachedPhoneUrl);
                extras.putSerializable("3", outer.config);
                i.putExtras(extras);
                outer.activity.startActivityForResult(i, 2);
            }
        } catch (NullPointerException e) {
            LogUtil.logException(e);
        }
    }

    private UrsLoginPage outer;
}
