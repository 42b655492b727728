/*
 * Handles the cancel control on the account login screen: it tells the authentication callback the
 * dialog is over, then finishes the activity with RESULT_CANCELED.
 */
package com.netease.mpay;

import android.app.Activity;
import android.view.View;

class CancelLoginClickListener2 implements View.OnClickListener {
    final UrsLoginDelegate loginPage;

    CancelLoginClickListener2(UrsLoginDelegate loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    public void onClick(View v) {
        loginPage.authCallback.onDialogFinish();
        loginPage.activity.setResult(Activity.RESULT_CANCELED);
        loginPage.activity.finish();
    }
}
