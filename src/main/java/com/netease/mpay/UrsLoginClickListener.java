/*
 * Opens URS login with no pending message or name from the button on the empty direct-login
 * screen.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

/*package*/ class UrsLoginClickListener extends SafeClickListener {

    final LoginPresenter owner;

    UrsLoginClickListener(LoginPresenter owner) {
        this.owner = owner;
    }

    @Override
    protected void onSafeClick(View v) {
        owner.launchUrsLogin(null);
    }
}
