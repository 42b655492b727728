/*
 * Runs one login on a background thread in one of three forms, fixed by the constructor: guest
 * (the helper constructor), token (tokenCallback set) or URS (outer set). onPreExecute,
 * doInBackground and onPostExecute check outer first and tokenCallback next, so every lifecycle
 * step follows the same form's path. The UI-thread step reads its inputs and builds the API
 * client, and outside the URS form also the stores, that the background step then uses. The
 * background step registers the device when needed and saves sessions, accounts and tokens. The
 * UI-thread finish reports to a LoginListener, a TokenCallback or the UrsLoginPage.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.mpay.widget.DeviceUtils;
import com.netease.mpay.widget.EncodeUtils;
import com.netease.mpay.widget.ProgressDialogFragment;

import java.util.ArrayList;

/**
 * Guest login. Registers the device if needed, then reuses a stored account or logs in as a guest
 * with the best token available. The UrsLoginPage form is that page's URS password login: its
 * onPreExecute part snapshots the inputs and shows a progress dialog on the UI thread, login() runs
 * in the background, and handleResult runs back on the UI thread. The token form checks a kept
 * account's token and answers a TokenCallback.
 */
class LoginTask extends AsyncTask<Integer, Void, ApiResult> {
    /**
     * Created only when showProgress is set in the guest and token forms, but always in the URS
     * form; it is dismissed under the same conditions.
     */
    private ProgressDialogFragment progressDialog;
    final LoginDialogHelper helper;
    private Activity activity;
    private String gameId;
    private LoginListener listener;
    private boolean showProgress;
    private String screenSize;
    private int versionCode;
    /**
     * Set in the background when the server rejects a stored token; onLoginResult then clears that
     * account's token, and handleResult clears the password.
     */
    private boolean tokenExpired = false;
    private AccountStore store;
    private Session userInfo;
    private Resources resources;
    private GameApiClient loginApi;
    /**
     * File-backed store that keeps the latest guest token under gameId while external storage is
     * mounted.
     */
    private PreferenceFileStore cacheStore;

    /**
     * URS-form inputs, copied from the page's views on the UI thread in prepareUrsLogin so that
     * login() never reads views.
     */
    String username;
    String password;
    String encodedPassword;
    Session session;
    GameApiClient apiClient;
    /**
     * Set by login() when a password login ran for an account that already had a token;
     * handleResult then starts an AutoLoginTask for it.
     */
    AccountInfo2 autoAccount = null;
    boolean hasToken = false;
    /**
     * Non-null only in the URS form, and checked first by every lifecycle method, so it decides
     * the form.
     */
    private UrsLoginPage outer;

    private String deviceId;
    private int accountType;
    private String token;
    /**
     * Non-null only in the token form; it routes background work to checkToken and the result to
     * onTokenResult.
     */
    private TokenCallback tokenCallback;

    /**
     * Guest form. With showProgress set, activity must be a FragmentActivity, because onPreExecute
     * casts it to show the dialog.
     */
    public LoginTask(LoginDialogHelper helper, Activity activity, String gameId, LoginListener listener, boolean showProgress) {
        this.helper = helper;
        this.activity = activity;
        this.gameId = gameId;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    /**
     * URS form; every other field it needs is filled by prepareUrsLogin.
     */
    LoginTask(UrsLoginPage outer) {
        this.helper = null;
        this.outer = outer;
    }

    /**
     * Token form: checks a kept account's token with the server and answers the callback.
     */
    LoginTask(Activity activity, String gameId, String deviceId, byte[] key, String name, int type, String token, boolean showProgress, TokenCallback callback) {
        // The listener stays null here; onPostExecute sends this form's result to the callback
        // instead.
        this(null, activity, gameId, null, showProgress);
        this.deviceId = deviceId;
        this.username = name;
        this.accountType = type;
        this.token = token;
        this.tokenCallback = callback;
    }

    /**
     * Guest-form background work. ApiExceptions from device registration, the token check or the
     * guest login propagate to runLogin; otherwise the result carries a LoginResult or the
     * token-expired message.
     */
    private ApiResult doLogin() throws ApiException {
        userInfo = store.getSession();
        // A session without a key or device id first registers the device, sending the telephony
        // id or an empty string when none is available, then reloads the session.
        if (userInfo == null || userInfo.key == null || userInfo.deviceId == null) {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

            String deviceId = (tm == null || tm.getDeviceId() == null ? "" : tm.getDeviceId());
            DeviceRegisterResult result = loginApi.registerDevice(
                    versionCode, EncodeUtils.encode(DeviceUtils.getDeviceKey(activity)), Build.MODEL, Build.VERSION.SDK_INT, screenSize, deviceId);

            store.saveSession(result.deviceId, result.key, result.ursDeviceId, deviceId);
            userInfo = store.getSession();
        }
        else if (userInfo.imei == null) {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = (tm == null || tm.getDeviceId() == null ? "" : tm.getDeviceId());
            store.saveSession(userInfo.deviceId, userInfo.key, userInfo.ursDeviceId, deviceId);
        }

        AccountInfo2 accountInfo;
        // Only the first account returned by getAccounts(2) is considered.
        ArrayList<AccountInfo2> accounts = store.getAccounts(2);
        if (accounts.size() > 0) {
            accountInfo = accounts.get(0);
        }
        else {
            accountInfo = null;
        }
        LoginResult loginResult = null;
        SessionInfo sessionInfo  = store.getSessionInfo();
        ConfigEntry cachedToken = cacheStore.findConfigEntry(gameId);
        // Token preference runs in this order: a stored account checked with the server, then the
        // session guest token, then the file-cached token for gameId, then none (a new guest).
        if (accountInfo != null && accountInfo.username != null 
            && accountInfo.userId != null && accountInfo.token != null && sessionInfo != null && sessionInfo.guestToken != null) {
            // A stored account the server no longer accepts fails the login, and tokenExpired
            // makes onLoginResult clear that account's token.
            if (!loginApi.checkUserExists(accountInfo.userId, userInfo.deviceId, accountInfo.token, accountInfo.username, accountInfo.loginType)) {
                tokenExpired = true;
                return new ApiResult().fail(resources.getString(R.string.netease_mpay__login_login_failed_token_expired));
            }
            // Reused without a guest-login call; the guest token still comes from the session.
            loginResult = new LoginResult();
            loginResult.displayName = accountInfo.username;
            loginResult.userId = accountInfo.userId;
            loginResult.token = accountInfo.token;
            loginResult.loginType = accountInfo.loginType;
            loginResult.guestToken = sessionInfo.guestToken;
        }
        else if (sessionInfo != null && sessionInfo.guestToken != null) {
            loginResult = loginWithRetry(userInfo.deviceId, userInfo.key, sessionInfo.guestToken);
        }
        else if (cachedToken != null && cachedToken.value != null) {
            loginResult = loginWithRetry(userInfo.deviceId, userInfo.key, cachedToken.value);
        }
        else {
            loginResult = loginWithRetry(userInfo.deviceId, userInfo.key, null);
        }

        return new ApiResult().succeed(loginResult);
    }

    /**
     * If the device is invalid, it clears the session and accounts and rethrows. If the token is
     * invalid or expired, it drops both cached tokens and retries once with no token. Any other
     * failure is rethrown.
     */
    private LoginResult loginWithRetry(String deviceId, byte [] key, String token) throws ApiException{
        LoginResult loginResult = new LoginResult();
        try {
            loginResult = loginApi.guestLogin(userInfo.deviceId, userInfo.key, token);
        }
        catch (ApiException e) {
            if (e.isDeviceInvalid()) {
                store.clearSession();
                store.clearAccounts();
                throw e;
            }
            else if (e.isTokenInvalid() || e.isTokenExpired()) {
                store.clearSessionInfo();
                // The file cache is touched only while storage is mounted, which matches where the
                // token is written.
                if (PreferenceFileStore.isExternalStorageMounted()) {
                    ConfigEntry fileToken = cacheStore.findConfigEntry(gameId);
                    if (fileToken != null && fileToken.value != null) {
                        cacheStore.removeConfigEntry(fileToken);
                    }
                }
                try {
                    // The retry sends no token, and its own failures are not retried again.
                    loginResult = loginApi.guestLogin(userInfo.deviceId, userInfo.key, null);
                }
                catch (ApiException e2) {
                    if (e2.isDeviceInvalid()) {
                        store.clearSession();
                        store.clearAccounts();
                    }
                    else if (!e2.isTemporaryError()){
                        LogUtil.logException(e2);
                    }
                    throw e2;
                }
            }
            else {
                if (!e.isTemporaryError()) {
                    LogUtil.logException(e);
                }
                throw e;
            }
        }

        // The new guest token is kept in the session and, with external storage, in the file cache
        // under gameId for a later run.
        SessionInfo session = new SessionInfo();
        session.guestToken = loginResult.guestToken;
        store.saveSessionInfo(session);

        if (PreferenceFileStore.isExternalStorageMounted()) {
            ConfigEntry tokenEntry = new ConfigEntry();
            tokenEntry.value = loginResult.guestToken;
            tokenEntry.key = gameId;
            cacheStore.saveConfigEntry(tokenEntry);
        }

        // The guest account is saved with no bind id.
        store.saveAccount(loginResult.userId, loginResult.displayName, loginResult.token, loginResult.loginType, null, true, true);
        return loginResult;
    }

    /**
     * Background entry for the guest and token forms. Each ApiException is logged and turned into
     * a failed result that carries the server's message.
     */
    protected ApiResult runLogin(Integer... params) {
        ApiResult result = null;
        try {
            result = tokenCallback != null ? checkToken() : doLogin();
        }
        catch (ApiException e) {
            LogUtil.logException(e);
            result = new ApiResult().fail(e.getErrorMessage());
        }

        return result;
    }

    /**
     * UI-thread end of the guest form: dismisses the dialog if one was shown, clears the token of
     * the first type-2 account after a rejected token, then calls the listener.
     */
    protected void onLoginResult(ApiResult result) {
        if (showProgress) {
            progressDialog.dismissAllowingStateLoss();
        }

        if (!result.success) {
            ArrayList<AccountInfo2> accounts = store.getAccounts(2);
            if (tokenExpired && accounts.size() > 0) {
                AccountInfo2 accountInfo = accounts.get(0);
                store.clearTokenByUserId(accountInfo.userId, accountInfo.token);
            }

            listener.onLoginError(result.errorMessage);
        }
        else {
            listener.onLoginSuccess((LoginResult)result.data);
        }

        super.onPostExecute(result);
    }

    /**
     * Token form: a confirmed account is saved as the last used and logged in; a token the server
     * no longer knows is dropped from the kept account, and the login fails with the token-expired
     * message.
     */
    private ApiResult checkToken() throws ApiException {
        AccountInfo2 account = store.getAccount(username, accountType);
        // With no kept account for this name and type, the server is not asked and the login fails
        // with the token-expired message.
        if (account != null && loginApi.checkUserExists(account.userId, deviceId, token, username, accountType)) {
            OAuthResult result = new OAuthResult();
            result.userId = account.userId;
            result.token = token;
            result.loginType = accountType;
            result.bindUserId = account.bindUserId;
            store.saveAccount(account.userId, username, token, accountType, account.bindUserId, true, true);
            return new ApiResult().succeed(result);
        }
        if (account != null) {
            store.clearTokenByUserId(account.userId, token);
        }
        return new ApiResult().fail(resources.getString(R.string.netease_mpay__login_login_failed_token_expired));
    }

    /**
     * UI-thread end of the token form; the callback gets the OAuthResult built by checkToken or
     * the failure message.
     */
    private void onTokenResult(ApiResult result) {
        if (showProgress) {
            progressDialog.dismissAllowingStateLoss();
        }
        if (result.success) {
            tokenCallback.onSuccess((OAuthResult) result.data);
        } else {
            tokenCallback.onFailure(result.errorMessage);
        }
    }

    /**
     * URS-form background work: makes sure the device is registered, then logs in with the
     * password or with the typed account's stored token.
     */
    private ApiResult login() throws ApiException {
        // session is the snapshot taken in prepareUrsLogin; a missing key or device id means the
        // device must be registered.
        if (session == null || session.key == null || session.deviceId == null) {
            String deviceId = "";
            TelephonyManager manager = (TelephonyManager) (outer.activity.getSystemService(Context.TELEPHONY_SERVICE));
            if (manager != null && manager.getDeviceId() != null) {
                deviceId = manager.getDeviceId();
            }
            DeviceRegisterResult registerResult = apiClient.registerDevice(versionCode, EncodeUtils.encode(
                    DeviceUtils.getDeviceKey(outer.activity)
            ), Build.MODEL, Build.VERSION.SDK_INT, screenSize, deviceId);
            outer.accountStore.saveSession(registerResult.deviceId, registerResult.key, registerResult.ursDeviceId, deviceId);
        } else {
            // A complete session without the telephony id is saved again with the current device id.
            if (session.imei == null) {
                String deviceId = "";
                TelephonyManager manager = (TelephonyManager) (outer.activity.getSystemService(Context.TELEPHONY_SERVICE));
                if (manager != null && manager.getDeviceId() != null) {
                    deviceId = manager.getDeviceId();
                }
                outer.accountStore.saveSession(session.deviceId, session.key, session.ursDeviceId, deviceId);
            }
        }
        // Reloaded so that the calls below, and handleResult, see a new registration or the
        // updated telephony id.
        session = outer.accountStore.getSession();
        AccountInfo2 info = outer.accountStore.getAccount(username, 1);
        OAuthResult r;
        // The password is sent unless the typed account has a stored token and hasToken is set.
        if (info == null || info.token == null || !hasToken) {
            try {
                r = apiClient.registerUser(session.deviceId, session.key, username, encodedPassword, session.imei, EncodeUtils.passwordLevel(password));
            } catch (ApiException e) {
                // An invalid device wipes the stored session and every account. Other non-recoverable
                // errors set tokenExpired so that handleResult clears the password. In both cases
                // the exception is rethrown.
                if (e.isDeviceInvalid()) {
                    outer.accountStore.clearSession();
                    outer.accountStore.clearAccounts();
                } else {
                    if (!e.isTemporaryError()) {
                        tokenExpired = true;
                    }
                }
                throw e;
            }
            outer.accountStore.saveAccount(r.userId, username, r.token, r.loginType, r.bindUserId, true, true);
            // Other usernames tied to the same userId that still hold a token receive the new
            // token as linked accounts; the typed name itself is skipped, ignoring case.
            ArrayList<AccountInfo2> accountInfos = outer.accountStore.getAccountsByUserId(r.userId);
            if (accountInfos != null && accountInfos.size() != 0) {
                for (AccountInfo2 account : accountInfos) {
                    if (!account.username.equalsIgnoreCase(username) && account.token != null) {
                        outer.accountStore.saveLinkedAccount(r.userId, account.username, r.token, r.loginType, r.bindUserId, true, true, false);
                    }
                }
            }
            // Reaching this point with info holding a token means hasToken was unset; autoAccount
            // then makes handleResult start an AutoLoginTask for that account.
            if (encodedPassword != null) {
                if (info != null && info.token != null) {
                    autoAccount = info;
                }
            }
        } else {
            // A token the server no longer accepts fails the login and sets tokenExpired, so
            // handleResult clears the password.
            if (!apiClient.checkUserExists(info.userId, session.deviceId, info.token, info.username, info.loginType)) {
                tokenExpired = true;
                return new ApiResult().fail(outer.resources.getString(R.string.netease_mpay__login_login_failed_token_expired));
            }
            r = new OAuthResult();
            r.token = info.token;
            r.userId = info.userId;
            r.loginType = info.loginType;
            r.bindUserId = info.bindUserId;
            outer.accountStore.saveAccount(info.userId, username, r.token, r.loginType, r.bindUserId, true, true);
        }
        return new ApiResult().succeed(r);
    }

    /**
     * Background entry for the URS form; an ApiException becomes a failed result with the server's
     * message.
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

    /**
     * UI-thread end of the URS form. The dialog always exists in this form, and the AutoLoginTask
     * for autoAccount starts even if the activity is finishing.
     */
    protected void handleResult(ApiResult result) {
        super.onPostExecute(result);
        progressDialog.dismissAllowingStateLoss();
        if (autoAccount != null) {
            new AutoLoginTask(outer, autoAccount, session, false).execute();
        }
        if (!outer.isActivityFinishing()) {
            if (!result.success) {
                outer.failReasonTip.show(result.errorMessage, 2000);
                // After a rejected token or a non-temporary error, the account list is refreshed,
                // the password is cleared, and an AutoLoginTask is started for the account that
                // matches the typed name.
                if (tokenExpired) {
                    //Need to remove password as well
                    outer.accounts = outer.accountStore.getAccounts(1);
                    outer.passwordInput.setText("");
                    AccountInfo2 account = outer.accountStore.getAccount(outer.ursInput.getText().toString(), 1);
                    if (account != null) {
                        new AutoLoginTask(outer, account, outer.accountStore.getSession(), true).execute();
                    }
                }
            } else {
                LoginPresenter.showWelcome(outer.activity, username, 1);
                // The caller receives result code 0 with the device id under "0", userId under
                // "1", token under "2" and, when present, bindUserId under "3".
                Intent i = new Intent();
                Bundle extras = new Bundle();
                extras.putString("0", session.deviceId);
                extras.putString("1", ((OAuthResult) result.data).userId);
                extras.putString("2", ((OAuthResult) result.data).token);
                if (((OAuthResult) result.data).bindUserId != null) {
                    extras.putString("3", ((OAuthResult) result.data).bindUserId);
                }
                i.putExtras(extras);
                outer.activity.setResult(0, i);
                outer.activity.finish();
            }
        }
    }

    /**
     * URS form first; otherwise runLogin chooses the token or guest path.
     */
    @Override
    protected ApiResult doInBackground(Integer... params) {
        if (outer != null) {
            return loginInBackground(params);
        }
        return runLogin(params);
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        if (outer != null) {
            handleResult(result);
        } else if (tokenCallback != null) {
            onTokenResult(result);
        } else {
            onLoginResult(result);
        }
    }

    /**
     * Runs on the UI thread before doInBackground and creates the stores and API client that the
     * guest and token background steps rely on.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (outer != null) {
            prepareUrsLogin();
            return;
        }

        if (this.showProgress) {
            progressDialog = ProgressDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog, R.id.netease_mpay__login_text, activity.getResources().getString(R.string.netease_mpay__login_login_in_progress), null, false);
            progressDialog.showAllowStateLoss(((FragmentActivity)activity).getSupportFragmentManager(), "progress_dialog");
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // The screen size is written shorter side first, so a 1080 by 1920 display gives
        // "1080x1920" in either orientation.
        if (metrics.widthPixels < metrics.heightPixels) {
            screenSize = metrics.widthPixels + "x" + metrics.heightPixels;
        }
        else {
            screenSize = metrics.heightPixels + "x" + metrics.widthPixels;
        }

        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // An unknown package name sends versionCode -1 to device registration.
            versionCode = -1;
        }

        store = new AccountStore(activity);
        cacheStore = new PreferenceFileStore(activity);
        resources = activity.getResources();
        loginApi = new GameApiClient(activity, gameId);
    }

    /**
     * Copies the page's inputs and builds the API client on the UI thread, then shows the progress
     * dialog that handleResult dismisses.
     */
    private void prepareUrsLogin() {
        username = outer.ursInput.getText().toString();
        password = outer.passwordInput.getText().toString();
        encodedPassword = outer.encodePassword(password);
        hasToken = outer.isAutoPasswordUnchanged();
        // Snapshot checked by login(), which reloads the session after any save.
        session = outer.accountStore.getSession();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) outer.activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        if (metrics.widthPixels < metrics.heightPixels) {
            screenSize = metrics.widthPixels + "x" + metrics.heightPixels;
        } else {
            screenSize = metrics.heightPixels + "x" + metrics.widthPixels;
        }

        apiClient = new GameApiClient(outer.activity, outer.gameId);
        PackageManager pm = outer.activity.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(outer.activity.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = -1;
        }
        progressDialog = com.netease.mpay.widget.ProgressDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog, R.id.netease_mpay__login_text,
                outer.resources.getString(R.string.netease_mpay__login_login_in_progress), null, false);
        progressDialog.showAllowStateLoss(outer.activity.getSupportFragmentManager(), "progress_dialog");
    }
}
