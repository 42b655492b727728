/*
 * Opens the action-bar login activity from the Weibo channel row. Its result returns to
 * handleActivityResult under request code 3.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

/*package*/ class WeiboChannelClickListener extends SafeClickListener {

    final LoginPresenter owner;

    WeiboChannelClickListener(LoginPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onSafeClick(View view) {
        owner.launchActionBarLogin(owner.gameId);
    }
}
