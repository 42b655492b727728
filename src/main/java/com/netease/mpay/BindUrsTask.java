/*
 * Runs in three steps. onPreExecute reads the inputs and the session and shows a progress dialog
 * on the UI thread. doInBackground calls the server and updates AccountStore. onPostExecute closes
 * the dialog and reports.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.netease.mpay.widget.EncodeUtils;
import com.netease.mpay.widget.ProgressDialogFragment;

/**
 * Binds the guest account (the page's guestAccount) to the URS account typed on BindUrsLoginPage:
 * registerUser with bind_user_id and bind_token. Success saves the URS account and returns result
 * 0 with "0" device id, "1" user id, "2" token and "3" bind user id. An expired guest token returns
 * result 3, and an unknown device wipes the session and accounts, as in the login tasks.
 */
class BindUrsTask extends AsyncTask<Integer, Void, ApiResult> {
    final BindUrsLoginPage page;
    private String username;
    private String password;
    private Session session;
    private GameApiClient apiClient;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs only after
     * doInBackground has returned.
     */
    private boolean tokenExpired = false;
    private ProgressDialogFragment progressDialog;

    BindUrsTask(BindUrsLoginPage page) {
        this.page = page;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        username = page.ursInput.getText().toString();
        password = page.passwordInput.getText().toString();
        // Read on the UI thread before the work starts; doInBackground uses its deviceId, key and
        // imei, so a stored session is needed.
        session = page.accountStore.getSession();
        apiClient = new GameApiClient(page.activity, page.gameId);
        progressDialog = ProgressDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog, R.id.netease_mpay__login_text,
                page.resources.getString(R.string.netease_mpay__login_login_in_progress), null, false);
        progressDialog.showAllowStateLoss(page.activity.getSupportFragmentManager(), "progress_dialog");
    }

    @Override
    protected ApiResult doInBackground(Integer... params) {
        try {
            // The password is sent encoded by the page, along with its strength level from
            // EncodeUtils.passwordLevel; the guest's userId and token name the account to bind.
            OAuthResult r = apiClient.registerUser(session.deviceId, session.key, username, page.encodeCredential(password),
                    session.imei, EncodeUtils.passwordLevel(password), page.guestAccount.userId, page.guestAccount.token);
            // Saved as the last used, logged-in and remembered account, so the next startLogin can
            // log in with its token without the chooser.
            page.accountStore.saveAccount(r.userId, username, r.token, r.loginType, r.bindUserId, true, true);
            return new ApiResult().succeed(r);
        } catch (ApiException e) {
            if (e.isDeviceInvalid()) {
                page.accountStore.clearSession();
                page.accountStore.clearAccounts();
            }
            tokenExpired = e.isTokenExpired();
            return new ApiResult().fail(e.getErrorMessage());
        }
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        progressDialog.dismissAllowingStateLoss();
        // If the activity is already finishing, no result is set and nothing is shown; the dialog
        // was dismissed just before.
        if (page.isActivityFinishing()) {
            return;
        }
        if (result.success) {
            OAuthResult r = (OAuthResult) result.data;
            Bundle extras = new Bundle();
            // The device id comes from the session read in onPreExecute, not from the server
            // answer.
            extras.putString("0", session.deviceId);
            extras.putString("1", r.userId);
            extras.putString("2", r.token);
            extras.putString("3", r.bindUserId);
            page.activity.setResult(0, new Intent().putExtras(extras));
            page.activity.finish();
        } else if (tokenExpired) {
            page.activity.setResult(3);
            page.activity.finish();
        } else {
            // Any other failure keeps the page open and shows the server message for two seconds.
            page.loginFailView.show(result.errorMessage, 2000);
        }
    }
}
