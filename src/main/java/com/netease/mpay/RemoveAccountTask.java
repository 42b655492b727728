/*
 * Runs in the background. It first removes stored accounts, either one by name and type or every
 * account of the uid. It then checks the uid's remaining stored accounts, and if any still holds a
 * non-empty token it stops with success. Otherwise it sends a logout with the session's device id
 * and key plus the removed account's token.
 */
package com.netease.mpay;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Removes a kept account and logs its token out on the server, unless another
 * account of the same uid still holds a token.
 */
public class RemoveAccountTask extends AsyncTask<Void, Void, ApiResult> {
    final LoginPresenter owner;

    Session session;

    String token;

    String uid;

    String userName;

    int type;

    GameApiClient client;

    boolean removeAllOfUid;

    /**
     * The account's fields are copied at construction, so later changes to the AccountInfo2 do not
     * change what is removed or logged out.
     */
    public RemoveAccountTask(LoginPresenter owner, AccountInfo2 accountInfo, Session session,
                             boolean removeAllOfUid) {
        this.owner = owner;
        this.session = session;
        this.token = accountInfo.token;
        this.userName = accountInfo.username;
        this.type = accountInfo.loginType;
        this.uid = accountInfo.userId;
        this.removeAllOfUid = removeAllOfUid;
        this.client = new GameApiClient(owner.activity, owner.gameId);
    }

    protected ApiResult removeAccountInBackground(Void... unused) {
        ApiResult result = null;
        if (removeAllOfUid) {
            owner.accountStore.removeAccountsOfUid(uid, token);
        } else {
            owner.accountStore.removeAccount(userName, type);
        }
        ArrayList<AccountInfo2> accountList = owner.accountStore.getAccountsByUserId(uid);

        for (AccountInfo2 account : accountList) {
            if (account.token != null && !account.token.equals("")) {
                return new ApiResult().succeed(null);
            }
        }

        try {
            // A null token skips the server call and still counts as success. A server error
            // becomes a failed result carrying its message.
            if (token != null) {
                client.logout(session.deviceId, session.key, token, uid);
            }
            result = new ApiResult().succeed(null);
        } catch (ApiException e) {
            result = new ApiResult().fail(e.getErrorMessage());
        }
        return result;
    }

    @Override
    protected ApiResult doInBackground(Void... unused) {
        return removeAccountInBackground(unused);
    }
}
