/*
 * Background task that makes sure a device session exists before the Weibo login page is loaded.
 * onPreExecute collects the screen size, an API client and the app version code on the UI thread.
 * The background step either registers the device or fills in a missing IMEI, then reads the
 * session back from AccountStore. onPostExecute then either shows a retry or abort dialog, or
 * posts a runnable that loads the login URL into the page's WebView after 33 ms.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

class DeviceLoginTask extends AsyncTask<Integer, Integer, ApiResult> {

    final WeiboLoginPage loginPage;
    String screenSize;
    GameApiClient loginApi;
    int versionCode;

    /**
     * If this is null, or lacks a key or device id, when performLogin runs, the device is
     * registered anew.
     */
    Session session;

    DeviceLoginTask(WeiboLoginPage loginPage) {

        this.loginPage = loginPage;
    }

    /**
     * With a complete session, only a missing IMEI is looked up and saved alongside the existing
     * ids. Otherwise the device is registered with the API and the returned ids, key and IMEI are
     * saved. In both cases the result is rebuilt from the session AccountStore now holds, so it
     * reflects what was saved.
     */
    private ApiResult performLogin() throws ApiException {

        if (session != null && session.key != null && session.deviceId != null) {
            if (session.imei == null) {
                String imei = "";
                TelephonyManager tm = (TelephonyManager) loginPage.activity
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // The IMEI falls back to an empty string when there is no telephony service or it
                // reports no device id.
                if (tm != null && tm.getDeviceId() != null) {
                    imei = tm.getDeviceId();
                }
                loginPage.accountStore.saveSession(session.deviceId, session.key, session.ursDeviceId, imei);
            }
        } else {
            String imei = "";
            TelephonyManager tm = (TelephonyManager) loginPage.activity
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getDeviceId() != null) {
                imei = tm.getDeviceId();
            }

            // The device key is passed through EncodeUtils.encode, and the model and SDK level
            // come from Build. An ApiException thrown here propagates to runInBackground.
            DeviceRegisterResult result = loginApi.registerDevice(versionCode,
                    com.netease.mpay.widget.EncodeUtils.encode(com.netease.mpay.widget.DeviceUtils.getDeviceKey(loginPage.activity)),
                    Build.MODEL, Build.VERSION.SDK_INT, screenSize, imei
            );
            loginPage.accountStore.saveSession(result.deviceId, result.key, result.ursDeviceId, imei);
        }

        session = loginPage.accountStore.getSession();

        DeviceRegisterResult result = new DeviceRegisterResult();
        result.deviceId = session.deviceId;
        result.key = session.key;
        result.ursDeviceId = session.ursDeviceId;
        return new ApiResult().succeed(result);
    }

    /**
     * Turns an ApiException into a failed result that carries its message, so handleResult only
     * has to check result.success.
     */
    protected ApiResult runInBackground(Integer... unused) {

        ApiResult result;

        try {
            result = performLogin();
        } catch (ApiException ae) {
            result = new ApiResult().fail(ae.getErrorMessage());
        }

        return result;
    }

    protected void handleResult(ApiResult result) {

        super.onPostExecute(result);

        // Nothing is shown once the activity is finishing.
        if (loginPage.isActivityFinishing()) {
            return;
        }

        // Retry starts a fresh DeviceLoginTask for the same page. Abort finishes the activity with
        // code 4.
        if (!result.success) {
            loginPage.dialogHelper.showConfirmDialog(result.errorMessage, loginPage.resources.getString(R.string.netease_mpay__login_login_failed_login_act_refresh), new RetryLoginListener2(this),
                    loginPage.resources.getString(R.string.netease_mpay__login_login_failed_login_act_abort), new AbortLoginListener(this), false);
        } else {
            // The load is posted with a 33 ms delay on a Handler created here, on the UI thread
            // where onPostExecute runs.
            DeviceRegisterResult registration = (DeviceRegisterResult) result.data;
            (new Handler()).postDelayed(new LoadLoginUrlRunnable(this, registration), 33);
        }
    }

    @Override
    protected ApiResult doInBackground(Integer... unused) {
        return runInBackground(unused);
    }

    @Override
    protected void onPostExecute(ApiResult result) {

        handleResult(result);
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        DisplayMetrics dm = new DisplayMetrics();

        WindowManager wm = (WindowManager) loginPage.activity.getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay().getMetrics(dm);

        // The smaller side always comes first, so the string does not depend on orientation. For
        // example, a 1080 by 1920 display gives "1080x1920" in both portrait and landscape.
        if (dm.widthPixels < dm.heightPixels) {
            screenSize = String.valueOf(dm.widthPixels) + "x" + String.valueOf(dm.heightPixels);
        } else {
            screenSize = String.valueOf(dm.heightPixels) + "x" + String.valueOf(dm.widthPixels);
        }

        // The client is built for the page's game id before the background step uses it.
        loginApi = new GameApiClient(loginPage.activity, loginPage.gameId);

        PackageManager manager = loginPage.activity.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(loginPage.activity.getPackageName(), 0);
            // If the package cannot be found, versionCode is -1, and that value is sent with the
            // registration.
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException nnfe) {
            versionCode = -1;
        }
    }
}
