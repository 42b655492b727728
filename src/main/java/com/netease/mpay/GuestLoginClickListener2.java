/*
 * Starts guest authentication from the direct-login screen's guest button, reporting through a
 * GuestLoginCallback that reaches the presenter via this listener.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

/*package*/ class GuestLoginClickListener2 extends SafeClickListener {

    final LoginPresenter owner;

    GuestLoginClickListener2(LoginPresenter owner) {
        this.owner = owner;
    }

    @Override
    protected void onSafeClick(View v) {
        owner.startAuthentication(new GuestLoginCallback(this));
    }
}
