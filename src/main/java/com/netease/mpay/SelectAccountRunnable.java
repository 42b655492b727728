/*
 * When run, selects the account with the given name and type. If it has left the list, findAccount
 * returns null and the first account is selected.
 */
package com.netease.mpay;

class SelectAccountRunnable implements Runnable {

    final UserItemClickListener listener;

    final String username;

    final int type;

    SelectAccountRunnable(UserItemClickListener listener, String username, int type) {
        this.listener = listener;
        this.username = username;
        this.type = type;
    }

    @Override
    public void run() {
        AccountInfo2 selectedAccount = listener.owner.findAccount(username, type);
        listener.owner.selectAccount(selectedAccount);
    }
}
