/*
 * Opens URS login with no pending message or name when the channel row on the account-list screen
 * is tapped.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

/*package*/ class UrsChannelClickListener extends SafeClickListener {

    final LoginPresenter owner;

    UrsChannelClickListener(LoginPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onSafeClick(View view) {
        owner.launchUrsLogin(null);
    }
}
