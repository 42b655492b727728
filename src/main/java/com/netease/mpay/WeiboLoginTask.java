package com.netease.mpay;

import android.os.AsyncTask;

/**
 * Binds a stored account to the device session in the background.
 */
public class WeiboLoginTask extends AsyncTask<Void, Void, ApiResult> {

    GameApiClient loginApi;
    final WeiboLoginPage page;
    String accountId;
    String token;
    String extraToken;

    Session loginRequest;

    /**
     * Identity fields are read once here, so later changes to the identity object are not seen.
     */
    public WeiboLoginTask(WeiboLoginPage page, AccountInfo2 identity, Session loginRequest) {

        this.page = page;
        this.loginRequest = loginRequest;
        this.token = identity.token;
        this.accountId = identity.accountId;
        this.extraToken = identity.extraToken;
        loginApi = new GameApiClient(page.activity, page.gameId);
    }

    /**
     * With no token, the bind call is skipped and success is still returned. An ApiException
     * becomes a failed result carrying its message; other exceptions are not caught.
     */
    protected ApiResult bindAccount(Void... unused) {

        ApiResult retval;

        try {
            if (token != null) {
                loginApi.bindAccount(
                        loginRequest.deviceId, loginRequest.key, token, extraToken
                );
            }

            retval = new ApiResult().succeed(null);
        } catch (ApiException ae) {

            retval = new ApiResult().fail(ae.getErrorMessage());
        }
        return retval;
    }

    @Override
    protected ApiResult doInBackground(Void... unused) {

        return bindAccount(unused);
    }
}
