/*
 * Click handler that opens the registration screen as type "4" of MpayLoginActionBarActivity. It
 * passes the game id as extra "0" and the config as extra "1", with request code 1, so
 * BindUrsLoginPage.handleActivityResult receives the outcome.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class LaunchLoginClickListener2 extends com.netease.mpay.widget.SafeClickListener {
    final BindUrsLoginPage page;

    LaunchLoginClickListener2(BindUrsLoginPage page) {

        this.page = page;
    }

    @Override
    protected void onSafeClick(View v) {
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(page.activity,
                "4",
                null);
        Bundle bundle = new Bundle();
        bundle.putString("0", page.gameId);
        bundle.putSerializable("1", page.config);
        intent.putExtras(bundle);
        page.activity.startActivityForResult(intent, 1);
    }

}
