/*
 * Starts guest authentication from the channel row on the account-list screen, reporting through a
 * GuestChannelCallback tied to this listener.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

/*package*/ class GuestChannelClickListener extends SafeClickListener {

    final LoginPresenter owner;

    GuestChannelClickListener(LoginPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onSafeClick(View view) {
        owner.startAuthentication(new GuestChannelCallback(this));
    }
}
