/*
 * Opens the account drop-down when the selected-account row is tapped. If the drop-down is already
 * open, showUserListPopup refreshes its list.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

/*package*/ class UserListClickListener extends SafeClickListener {

    final LoginPresenter owner;

    UserListClickListener(LoginPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onSafeClick(View view) {
        owner.showUserListPopup();
    }
}
