/*
 * Handles the delete icon on an account row in the drop-down list. It closes the popup and reads
 * the row's name and numeric type back from its text views. It then drops the matching account
 * from the presenter's list and starts RemoveAccountTask. Finally it refreshes the screen for
 * whatever accounts remain.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/*package*/ class DeleteAccountClickListener implements View.OnClickListener {

    final LoginPresenter owner;

    DeleteAccountClickListener(LoginPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.userListPopup != null && owner.userListPopup.isShowing()) {
            owner.userListPopup.dismiss();
        }
        // The icon's parent is the row that bindAccountView filled, including the type text.
        // Integer.valueOf throws if that text is not a number.
        LinearLayout parent = (LinearLayout) v.getParent();
        TextView removedAccountName = (TextView) parent.findViewById(R.id.netease_mpay__login_username);
        TextView removedAccountType = (TextView) parent.findViewById(R.id.netease_mpay__login_type);

        AccountInfo2 removedAccountInfo = owner.findAccount(removedAccountName.getText().toString(),
                Integer.valueOf(removedAccountType.getText().toString()));

        // The account leaves the in-memory list at once. RemoveAccountTask then removes the stored
        // copy and logs out. With removeAllOfUid false, only this name and type are removed.
        if (null != removedAccountInfo) {
            owner.accountList.accounts.remove(removedAccountInfo);
            new RemoveAccountTask(owner, removedAccountInfo, owner.accountStore.getSession(), false).execute();
        }
        // With no accounts left, the screen falls back to direct login. Otherwise the first
        // account is selected. If the removed account was a guest (type 2) and guest login is
        // allowed, the guest channel row is shown again.
        if (owner.accountList.accounts.size() < 1) {
            owner.showDirectLogin();
        } else {
            if (removedAccountInfo != null && removedAccountInfo.loginType == 2 && !LoginOptionUtils.isGuestLoginDisabled(owner.config.mLoginOptions)) {
                owner.selectAccount(null);
                owner.setGuestChannelVisible(true);
            } else {
                owner.selectAccount(null);
            }
        }
    }
}
