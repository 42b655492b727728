package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.mpay.widget.DeviceUtils;
import com.netease.mpay.widget.EncodeUtils;

import java.util.ArrayList;

/**
 * onPreExecute snapshots the inputs and shows a progress dialog on the UI thread. login() runs in
 * the background, and handleResult runs back on the UI thread.
 */
class LoginTask extends AsyncTask<Integer, Void, ApiResult> {

    LoginTask(UrsLoginPage outer) {
        this.outer = outer;
    }

    int versionCode;

    String username;
    String password;
    String encodedPassword;
    String screenSize;
    com.netease.mpay.widget.ProgressDialogFragment progressDialog;
    Session session;
    GameApiClient apiClient;
    boolean tokenExpired = false;
    AccountInfo2 autoAccount = null;
    boolean hasToken = false;


    private ApiResult login() throws ApiException {
        // Without a complete stored session the device is registered first. The returned record is
        // saved here and reloaded below.
        if (session == null || session.signedDeviceRecord == null || session.deviceId == null) {
            String deviceId = "";
            TelephonyManager manager = (TelephonyManager) (outer.activity.getSystemService(Context.TELEPHONY_SERVICE));
            // A missing telephony service or a null device id leaves deviceId as an empty string.
            if (manager != null && manager.getDeviceId() != null) {
                deviceId = manager.getDeviceId();
            }
            DeviceRegisterResult dr = apiClient.registerDevice(versionCode, EncodeUtils.encode(
                    DeviceUtils.getDeviceKey(outer.activity)
            ), Build.MODEL, Build.VERSION.SDK_INT, screenSize, deviceId);
            outer.accountStore.saveSession(dr.deviceId, dr.signedDeviceRecord, dr.extraInfo, deviceId);
        } else {
            // A complete session lacking an expiry is saved again with the current device id.
            if (session.expireDateMillis == null) {
                String deviceId = "";
                TelephonyManager manager = (TelephonyManager) (outer.activity.getSystemService(Context.TELEPHONY_SERVICE));
                if (manager != null && manager.getDeviceId() != null) {
                    deviceId = manager.getDeviceId();
                }
                outer.accountStore.saveSession(session.deviceId, session.signedDeviceRecord, session.extraInfo, deviceId);
            }
        }
        // Reread so that session reflects whatever was just saved.
        session = outer.accountStore.getSession();
        AccountInfo2 info = outer.accountStore.getAccount(username, 1);
        OAuthResult r;
        // A password login runs unless a stored token exists and the password field still holds
        // the auto-filled value (hasToken).
        if (info == null || info.token == null || !hasToken) {
            try {
                r = apiClient.registerUser(session.deviceId, session.signedDeviceRecord, username, encodedPassword, session.expireDateMillis, EncodeUtils.checksum(password));
            } catch (ApiException e) {
                // A token error wipes the stored session and every account. Other non-recoverable
                // errors set tokenExpired so that handleResult clears the password. In both cases
                // the exception is rethrown.
                if (e.isTokenError()) {
                    outer.accountStore.clearSession();
                    outer.accountStore.clearAccounts();
                } else {
                    if (!e.isRecoverable()) {
                        tokenExpired = true;
                    }
                }
                throw e;
            }
            outer.accountStore.saveAccount(r.userId, username, r.token, r.loginType, r.userInfo, true, true);
            ArrayList<AccountInfo2> accountInfos = outer.accountStore.getAccounts(r.userId);
            if (accountInfos != null && accountInfos.size() != 0) {
                for (AccountInfo2 account : accountInfos) {
                    // Other names stored under the same user id that hold a token receive the new
                    // token too, saved with the final flag false.
                    if (!account.urs.equalsIgnoreCase(username) && account.token != null) {
                        outer.accountStore.saveAccountWithFlag(r.userId, account.urs, r.token, r.loginType, r.userInfo, true, true, false);
                    }
                }
            }
            // An account that already had a token is kept in autoAccount so that handleResult can
            // run AutoLoginTask on its old token.
            if (encodedPassword != null) {
                if (info != null && info.token != null) {
                    autoAccount = info;
                }
            }
        } else {
            // On the token path the server must confirm the stored token. Otherwise the login
            // fails with the token-expired message instead of throwing.
            if (!apiClient.checkUserExists(info.userId, session.deviceId, info.token, info.urs, info.loginType)) {
                tokenExpired = true;
                return new ApiResult().fail(outer.resources.getString(R.string.netease_mpay__login_login_failed_token_expired));
            }
            r = new OAuthResult();
            r.token = info.token;
            r.userId = info.userId;
            r.loginType = info.loginType;
            r.userInfo = info.userInfo;
            outer.accountStore.saveAccount(info.userId, username, r.token, r.loginType, r.userInfo, true, true);
        }
        return new ApiResult().succeed(r);
    }

    /**
     * An ApiException from login() becomes a failed result carrying its message. Other exceptions
     * are not caught here.
     */
    protected ApiResult loginInBackground(Integer... params) {
        ApiResult result;
        try {
            result = login();
        } catch (ApiException e) {
            result = new ApiResult().fail(e.getErrorMessage());
        }
        return result;
    }

    protected void handleResult(ApiResult result) {
        super.onPostExecute(result);
        // dismissAllowingStateLoss avoids an exception if the activity state has already been
        // saved.
        progressDialog.dismissAllowingStateLoss();
        // Starts even when the activity is finishing, because this runs before the check below.
        if (autoAccount != null) {
            new AutoLoginTask(outer, autoAccount, session, false).execute();
        }
        if (!outer.isActivityFinishing()) {
            if (!result.success) {
                outer.failReasonTip.show(result.errorMessage, 2000);
                // After a token failure the account list is reloaded and the stored token of the
                // typed account is dropped through AutoLoginTask with clearOnly.
                if (tokenExpired) {
                    //Need to remove password as well
                    outer.accounts = outer.accountStore.getAccountList(1);
                    outer.passwordInput.setText("");
                    AccountInfo2 account = outer.accountStore.getAccount(outer.ursInput.getText().toString(), 1);
                    if (account != null) {
                        new AutoLoginTask(outer, account, outer.accountStore.getSession(), true).execute();
                    }
                }
            } else {
                LoginNotifier.showWelcome(outer.activity, username, 1);
                Intent i = new Intent();
                Bundle extras = new Bundle();
                // Result extras are "0" device id, "1" user id, "2" token, and "3" user info only
                // when it is non-null. They are returned with result code 0.
                extras.putString("0", session.deviceId);
                extras.putString("1", ((OAuthResult) result.data).userId);
                extras.putString("2", ((OAuthResult) result.data).token);
                if (((OAuthResult) result.data).userInfo != null) {
                    extras.putString("3", ((OAuthResult) result.data).userInfo);
                }
                i.putExtras(extras);
                outer.activity.setResult(0, i);
                outer.activity.finish();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // All view input is read here on the UI thread. login() reads no views.
        username = outer.ursInput.getText().toString();
        password = outer.passwordInput.getText().toString();
        encodedPassword = outer.encodePassword(password);
        hasToken = outer.isAutoPasswordUnchanged();
        session = outer.accountStore.getSession();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) outer.activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Reported as short side x long side in either orientation. For example, both 1920x1080
        // and 1080x1920 screens give "1080x1920".
        if (metrics.widthPixels < metrics.heightPixels) {
            screenSize = metrics.widthPixels + "x" + metrics.heightPixels;
        } else {
            screenSize = metrics.heightPixels + "x" + metrics.widthPixels;
        }

        apiClient = new GameApiClient(outer.activity, outer.sessionId);
        PackageManager pm = outer.activity.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(outer.activity.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The fallback -1 is sent as-is to registerDevice.
            versionCode = -1;
        }
        progressDialog = com.netease.mpay.widget.ProgressDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog, R.id.netease_mpay__login_text,
                outer.resources.getString(R.string.netease_mpay__login_login_in_progress), null, false);
        progressDialog.showAllowStateLoss(outer.activity.getSupportFragmentManager(), "progress_dialog");
    }

    @Override
    protected ApiResult doInBackground(Integer... params) {
        return loginInBackground(params);
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        handleResult(result);
    }

    private UrsLoginPage outer;
}
