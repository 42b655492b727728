/*
 * Reuses the action-bar host and changes only which handler a type string creates.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts the payment screens. The type string given to getLaunchIntent picks the handler, and the
 * lifecycle is forwarded as in MpayLoginActivity.
 */
public class MpayActivity extends MpayLoginActionBarActivity {

    /**
     * Passes MpayActivity.class so the shared builder targets this host and not its parent.
     */
    public static Intent getLaunchIntent(Activity activity, String type, Bundle extras) {
        return getLaunchIntent(activity, type, extras, MpayActivity.class);
    }

    @Override
    LoginHandler createHandler(String type) {
        if ("channel_selector".equals(type)) {
            return new ChannelSelectorActivity(this);
        } else if ("pay_loader".equals(type)) {
            return new PayLoaderActivity(this);
        } else if ("epay".equals(type)) {
            return new EPayActivity(this);
        } else if ("mcard".equals(type)) {
            return new McardPresenter(this);
        } else if ("ecard".equals(type)) {
            return new ECardActivity(this);
        } else if ("uppay".equals(type)) {
            return new UppayPageDelegate(this);
        } else if ("alipay".equals(type)) {
            return new AlipayPayDelegate(this);
        }
        // An unknown type finishes the activity at once and still returns a plain LoginHandler, so
        // the host has a handler for the lifecycle calls made while it closes.
        finish();
        return new LoginHandler(this);
    }
}
