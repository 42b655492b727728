package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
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
 * with the best token available.
 */
class LoginTask extends AsyncTask<Integer, Void, ApiResult> {
    private ProgressDialogFragment progressDialog;
    final LoginDialogHelper helper;
    private Activity activity;
    private String flag;
    private LoginListener listener;
    private boolean showProgress;
    private String screenSize;
    private int versionCode;
    private boolean tokenExpired = false;
    private AccountStore store;
    private Session userInfo;
    private Resources resources;
    private GameApiClient loginApi;
    private PreferenceFileStore cacheStore;

    public LoginTask(LoginDialogHelper helper, Activity activity, String flag, LoginListener listener, boolean showProgress) {
        this.helper = helper;
        this.activity = activity;
        this.flag = flag;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    private ApiResult doLogin() throws ApiException {
        userInfo = store.getSession();
        // An incomplete session triggers device registration. The telephony device id is stored as
        // "" when unavailable.
        if (userInfo == null || userInfo.key == null || userInfo.deviceId == null) {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

            String deviceId = (tm == null || tm.getDeviceId() == null ? "" : tm.getDeviceId());
            DeviceRegisterResult result = loginApi.registerDevice(
                    versionCode, EncodeUtils.encode(DeviceUtils.getDeviceKey(activity)), Build.MODEL, Build.VERSION.SDK_INT, screenSize, deviceId);

            store.saveSession(result.deviceId, result.key, result.secret, deviceId);
            userInfo = store.getSession();
        }
        else if (userInfo.imei == null) {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = (tm == null || tm.getDeviceId() == null ? "" : tm.getDeviceId());
            store.saveSession(userInfo.deviceId, userInfo.key, userInfo.secret, deviceId);
        }

        AccountInfo accountInfo;
        ArrayList<AccountInfo> accounts = store.getAccounts(2);
        if (accounts.size() > 0) {
            accountInfo = accounts.get(0);
        }
        else {
            accountInfo = null;
        }
        LoginResult loginResult = null;
        SessionInfo sessionInfo  = store.getSessionInfo();
        ConfigEntry token = cacheStore.findConfigEntry(flag);
        // Token preference runs in this order: a stored account checked with the server, then the
        // session guest token, then the file-cached token for flag, then none (a new guest).
        if (accountInfo != null && accountInfo.account != null 
            && accountInfo.userId != null && accountInfo.token != null && sessionInfo != null && sessionInfo.guestToken != null) {
            if (!loginApi.checkUserExists(accountInfo.userId, userInfo.deviceId, accountInfo.token, accountInfo.account, accountInfo.accountType)) {
                // Makes onLoginResult mark the first account as expired.
                tokenExpired = true;
                return new ApiResult().fail(resources.getString(R.string.netease_mpay__login_login_failed_token_expired));
            }
            loginResult = new LoginResult();
            loginResult.account = accountInfo.account;
            loginResult.userId = accountInfo.userId;
            loginResult.token = accountInfo.token;
            loginResult.accountType = accountInfo.accountType;
            loginResult.guestToken = sessionInfo.guestToken;
        }
        else if (sessionInfo != null && sessionInfo.guestToken != null) {
            loginResult = loginWithRetry(userInfo.deviceId, userInfo.key, sessionInfo.guestToken);
        }
        else if (token != null && token.value != null) {
            loginResult = loginWithRetry(userInfo.deviceId, userInfo.key, token.value);
        }
        else {
            loginResult = loginWithRetry(userInfo.deviceId, userInfo.key, null);
        }

        return new ApiResult().succeed(loginResult);
    }

    /**
     * If the device is invalid, it clears the session and accounts and rethrows. If the token is
     * invalid or expired, it drops both cached tokens and retries once with no token.
     */
    private LoginResult loginWithRetry(String deviceId, byte [] rsa, String token) throws ApiException{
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
                if (PreferenceFileStore.isExternalStorageAvailable()) {
                    ConfigEntry fileToken = cacheStore.findConfigEntry(flag);
                    if (fileToken != null && fileToken.value != null) {
                        cacheStore.removeConfigEntry(fileToken);
                    }
                }
                try {
                    loginResult = loginApi.guestLogin(userInfo.deviceId, userInfo.key, null);
                }
                catch (ApiException e2) {
                    if (e2.isDeviceInvalid()) {
                        store.clearSession();
                        store.clearAccounts();
                    }
                    else if (!e2.isNetworkError()){
                        LogUtil.logException(e2);
                    }
                    throw e2;
                }
            }
            else if (!e.isNetworkError()){
                LogUtil.logException(e);
                throw e;
            }
        }

        // The new guest token is kept in the session and, with external storage, in the file cache
        // under flag for a later run.
        SessionInfo session = new SessionInfo();
        session.guestToken = loginResult.guestToken;
        store.saveSessionInfo(session);

        if (PreferenceFileStore.isExternalStorageAvailable()) {
            ConfigEntry token2 = new ConfigEntry();
            token2.value = loginResult.guestToken;
            token2.key = flag;
            cacheStore.saveConfigEntry(token2);
        }

        store.saveAccount(loginResult.userId, loginResult.account, loginResult.token, loginResult.accountType, null, true, true);
        return loginResult;
    }

    /**
     * Exceptions become a failed result, so onPostExecute never receives null.
     */
    protected ApiResult runLogin(Integer... params) {
        ApiResult result = null;
        try {
            result = doLogin();
        }
        catch (ApiException e) {
            LogUtil.logException(e);
            result = new ApiResult().fail(e.getErrorMessage());
        }

        return result;
    }

    protected void onLoginResult(ApiResult result) {
        if (showProgress) {
            // progressDialog exists only when showProgress was set in onPreExecute.
            progressDialog.dismissAllowingStateLoss();
        }

        if (!result.success) {
            ArrayList<AccountInfo> accounts = store.getAccounts(2);
            if (tokenExpired && accounts.size() > 0) {
                AccountInfo accountInfo = accounts.get(0);
                store.markAccountExpired(accountInfo.userId, accountInfo.token);
            }

            listener.onLoginError(result.errorMessage);
        }
        else {
            listener.onLoginSuccess((LoginResult)result.data);
        }

        super.onPostExecute(result);
    }

    @Override
    protected ApiResult doInBackground(Integer... params) {
        return runLogin(params);
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        onLoginResult(result);
    }

    /**
     * Runs on the UI thread before doInBackground. The stores, resources and API client created
     * here are used by the background work.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (this.showProgress) {
            progressDialog = ProgressDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog, R.id.netease_mpay__login_text, activity.getResources().getString(R.string.netease_mpay__login_login_in_progress), null, false);
            // The activity must be a FragmentActivity whenever showProgress is true.
            progressDialog.showAllowStateLoss(((FragmentActivity)activity).getSupportFragmentManager(), "progress_dialog");
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // The smaller side always comes first, for example "1080x1920" in either orientation.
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
            // -1 is reported when the package lookup fails.
            versionCode = -1;
        }

        store = new AccountStore(activity);
        cacheStore = new PreferenceFileStore(activity);
        resources = activity.getResources();
        loginApi = new GameApiClient(activity, flag);
    }
}
