/*
 * Fetches the outgoing session url for the points page in the background, then acts on it on the
 * main thread. If the session, account or token is missing, or the token has expired, it ends the
 * page with failure. Other errors offer a retry-or-abort dialog. On success it sets the action-bar
 * title from the page type, stores the url on the fragment and posts a LoadUrlRunnable to load it.
 * pageType and url are null on the first fetch and come from a login-failed url on later ones.
 */
package com.netease.mpay;

import android.os.AsyncTask;
import android.os.Handler;

import com.netease.mpay.support.v7.app.ActionBar;
import com.netease.mpay.support.v7.app.ActionBarActivity;

class SessionUrlTask extends AsyncTask<Integer, Void, ApiResult> {
    final PointsWebClient owner;

    String pageType;
    String url;

    /**
     * Set in the background for missing login data or an expired token. It is read on the main
     * thread to choose finishWithFailure over the retry dialog.
     */
    private boolean failed = false;

    public SessionUrlTask(PointsWebClient client, String pageType, String url) {
        owner = client;
        this.pageType = pageType;
        this.url = url;
    }

    private void updateTitle() {
        // A null page type keeps the title set from the intent.
        if (pageType == null)
            return;
        ActionBar actionBar = ((ActionBarActivity) owner.owner.activity).getSupportActionBar();
        if (pageType.equals("sharing")) {
            actionBar.setTitle(owner.owner.resources.getString(R.string.netease_mpay__login_invites_title));
        } else if (pageType.equals("earning")) {
            actionBar.setTitle(owner.owner.resources.getString(R.string.netease_mpay__login_points_title));
        } else if (pageType.equals("mgvip")) {
            actionBar.setTitle(owner.owner.resources.getString(R.string.netease_mpay__login_points_title));
        }
    }

    protected ApiResult fetchSessionUrl(Integer... params) {
        try {
            AccountStore accountStore = new AccountStore(owner.owner.activity);
            Session session = accountStore.getSession();
            AccountInfo2 account = accountStore.getLastAccount();
            if (session == null || account == null || account.token == null) {
                failed = true;
                return new ApiResult().fail(owner.owner.resources.getString(R.string.netease_mpay__login_points_failed_no_login_info));
            }

            // Without a page type the fragment's page code is mapped instead, so code "1" asks for
            // "earning". The url is passed through and is null on the first fetch.
            String sessionUrl = owner.owner.apiClient.getOutgoingUrl(account.userId,
                    session.deviceId,
                    account.token,
                    pageType == null ? owner.toPageName(owner.owner.pageCode) : pageType,
                    url);
            return new ApiResult().succeed(sessionUrl);
        } catch (ApiException e) {

            // Other API errors leave failed false, so the user gets the retry dialog.
            if (e.isTokenExpired()) {
                failed = true;
            }

            return new ApiResult().fail(e.getErrorMessage());
        }
    }

    protected void handleResult(ApiResult apiResult) {
        super.onPostExecute(apiResult);

        if (owner.owner.isActivityFinishing()) {
            return;
        }

        if (!apiResult.success && failed) {
            owner.owner.finishWithFailure();
        } else if (!apiResult.success && !failed) {
            owner.owner.dialogHelper.showConfirmDialog(apiResult.errorMessage,
                    owner.owner.resources.getString(R.string.netease_mpay__login_points_failed_get_session_act_refresh),
                    new RetryClickListener2(this),
                    owner.owner.resources.getString(R.string.netease_mpay__login_points_failed_get_session_act_abort),
                    new AbortClickListener(this),
                    false);
        } else {
            updateTitle();

            owner.owner.loadedUrl = (String) apiResult.data;
            // Posted after 33 ms on a Handler bound to the main looper, because onPostExecute runs
            // on that thread.
            new Handler().postDelayed(new LoadUrlRunnable(this), 33);
        }
    }

    @Override
    protected ApiResult doInBackground(Integer... params) {
        return fetchSessionUrl(params);
    }

    @Override
    protected void onPostExecute(ApiResult apiResult) {
        handleResult(apiResult);
    }
}
