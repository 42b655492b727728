/*
 * Background task that clears a saved token and, unless another saved account with the same user
 * id still holds a token, logs that token out on the server. The token, username and user id are
 * read from the account when the task is built, so reassigning them on that account afterwards
 * does not affect the task.
 */
package com.netease.mpay;

import android.os.AsyncTask;

import java.util.ArrayList;

public class AutoLoginTask extends AsyncTask<Void, Void, ApiResult> {

    public AutoLoginTask(UrsLoginPage outer, AccountInfo2 account, Session session, boolean clearOnly) {
        this.outer = outer;
        this.session = session;
        this.token = account.token;
        this.username = account.username;
        this.userId = account.userId;
        this.clearOnly = clearOnly;
        this.apiClient = new GameApiClient(outer.activity, outer.gameId);
    }

    @Override
    protected ApiResult doInBackground(Void... params) {
        // With clearOnly the token is cleared by user id; otherwise it is cleared by username with
        // type 1.
        if (clearOnly) {
            outer.accountStore.clearTokenByUserId(userId, token);
        } else {
            outer.accountStore.clearToken(username, 1, token);
        }
        ArrayList<AccountInfo2> accounts = outer.accountStore.getAccountsByUserId(userId);
        // If any account of this user id still has a non-empty token, the server logout is skipped
        // and success is returned.
        for (AccountInfo2 account : accounts) {
            if (account.token != null && !account.token.equals("")) {
                return new ApiResult().succeed(null);
            }
        }
        try {
            // A null token skips the logout call and still counts as success; only an ApiException
            // yields a failed result, which carries its message.
            if (token != null) {
                apiClient.logout(session.deviceId, session.key, token, userId);
            }
            return new ApiResult().succeed(null);
        } catch (ApiException e) {
            return new ApiResult().fail(e.getErrorMessage());
        }
    }

    private UrsLoginPage outer;
    String username;
    String userId;
    boolean clearOnly;
    Session session;
    String token;
    GameApiClient apiClient;
}
