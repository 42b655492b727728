/*
 * Logs in with the delegate's username and password off the UI thread. onPreExecute copies the
 * inputs, encodes the password, reads the stored session, screen resolution and app version code,
 * and shows a progress dialog. performLogin registers the device when the session lacks a key or
 * device id. It then either checks a saved token with the server (when the password field still
 * holds the placeholder) or calls registerUser with the encoded password, and saves the account.
 * handleResult, on the UI thread, dismisses the dialog, may start AccountSaveTask, and then shows
 * the failure or reports the user and finishes the activity.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.mpay.widget.DeviceUtils;
import com.netease.mpay.widget.EncodeUtils;
import com.netease.mpay.widget.ProgressDialogFragment;

import java.util.ArrayList;

class LoginTask2 extends AsyncTask<Integer, Void, ApiResult<OAuthResult>> {

	final UrsLoginDelegate owner;
	
	@Override
	protected ApiResult<OAuthResult> doInBackground(Integer[] params) {
		return runLogin(params);
	}

	@Override
	protected void onPostExecute(ApiResult<OAuthResult> result) {
		handleResult(result);
	}

    /**
     * Any ApiException from a server call becomes a failed result with its message; other
     * exceptions are not caught here.
     */
    protected ApiResult<OAuthResult> runLogin(Integer... params) {
        try {
            return performLogin();
        } catch (ApiException e) {
            return new ApiResult<OAuthResult>().fail(e.getErrorMessage());
        }
    }

    private ApiResult<OAuthResult> performLogin() throws ApiException {
        // A stored session with key and device id is reused, and only a missing IMEI is filled in
        // and saved; otherwise the device is registered first and the returned ids are saved.
        if (session != null && session.key != null && session.deviceId != null) {
        
        	if (session.imei == null) {
        		TelephonyManager tm = (TelephonyManager) owner.activity
                    .getSystemService(Context.TELEPHONY_SERVICE);
    			// An empty string is stored when the telephony service or its device id is
    			// unavailable.
    			String imei = "";
    			if (tm != null && tm.getDeviceId() != null) {
    				imei = tm.getDeviceId();
    			}
    			owner.accountStore.saveSession(session.deviceId, session.key, session.ursDeviceId, imei);
        	}
        
        } else {
        	String imei = "";
            TelephonyManager tm = (TelephonyManager) owner.activity
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getDeviceId() != null) {
                imei = tm.getDeviceId();
            }
            DeviceRegisterResult result = apiClient.registerDevice(versionCode, EncodeUtils.encode(DeviceUtils.getDeviceKey(owner.activity)),
                    Build.MODEL, Build.VERSION.SDK_INT, resolution, imei);

            owner.accountStore.saveSession(
                    result.deviceId, result.key, result.ursDeviceId, imei);

        }

        // Re-read so both branches go on with the session as now stored, including a freshly
        // registered one.
        session = owner.accountStore.getSession();

        AccountInfo2 accountInfo = owner.accountStore.getAccount(username, 1);
        OAuthResult oauthInfo;
        // Token path: taken only when the password field showed the generated placeholder, so the
        // server checks the saved token instead of a password.
        if (accountInfo != null && accountInfo.token != null && autoLogin) {
        	if (!apiClient.checkUserExists(
                    accountInfo.userId,
                    session.deviceId,
                    accountInfo.token,
                    accountInfo.username,
                    accountInfo.loginType)) {
        		// Read in handleResult to blank the password and start a logout-mode
        		// AccountSaveTask.
        		tokenExpired = true;
        		return new ApiResult<OAuthResult>().fail(owner.resources.getString(R.string.netease_mpay__login_login_failed_token_expired));
        	}
            oauthInfo = new OAuthResult();
            oauthInfo.token = accountInfo.token;
            oauthInfo.userId = accountInfo.userId;
            oauthInfo.loginType = accountInfo.loginType;
            oauthInfo.bindUserId = accountInfo.bindUserId;
            owner.accountStore.saveAccount(accountInfo.userId, username, oauthInfo.token, oauthInfo.loginType, oauthInfo.bindUserId, true, true);
        } else {
        try {
	            oauthInfo = apiClient.registerUser(
	                    session.deviceId,
	                    session.key,
	                    username,
	                    encodedPassword,
                    session.imei,
                    EncodeUtils.passwordLevel(password));
            } catch (ApiException e) {
                // A device-invalid error wipes the stored session and accounts, any other
                // non-temporary error sets tokenExpired, and the exception is rethrown for
                // runLogin to turn into a failed result.
                if (e.isDeviceInvalid()) {
                    owner.accountStore.clearSession();
                    owner.accountStore.clearAccounts();
                } else if (!e.isTemporaryError()) {
                	tokenExpired = true;
                }
                throw e;
            }
            owner.accountStore.saveAccount(oauthInfo.userId, username, oauthInfo.token, oauthInfo.loginType, oauthInfo.bindUserId, true, true);
            // Other usernames stored under the same user id that still hold a token get the new
            // token through saveLinkedAccount.
            ArrayList<AccountInfo2> dualRecords = owner.accountStore.getAccountsByUserId(oauthInfo.userId);
            if (dualRecords != null && dualRecords.size() != 0) {
            	for (AccountInfo2 dualAccount : dualRecords) {
            		if (  !dualAccount.username.equalsIgnoreCase(username)
            		    && dualAccount.token != null) {
            			owner.accountStore.saveLinkedAccount(oauthInfo.userId, dualAccount.username, oauthInfo.token, oauthInfo.loginType, oauthInfo.bindUserId, true, true, false);
            		}
            	}
            }
            // After a password login over a username that already had a token, the record read
            // before saving, with its earlier token, is kept for handleResult to pass to
            // AccountSaveTask in non-logout mode.
            if (encodedPassword != null && accountInfo != null && accountInfo.token != null) {
            	pendingAccount = accountInfo;
            }
        }
        return new ApiResult<OAuthResult>().succeed(oauthInfo);
    }
	
    protected void handleResult(ApiResult<OAuthResult> result) {
    	super.onPostExecute(result);
    	progressDialog.dismissAllowingStateLoss();
    	// Runs before the finishing check, so the earlier token is handled even when the activity
    	// is closing.
    	if (pendingAccount != null) {
    		new AccountSaveTask(owner, pendingAccount, session, false).execute();
    	}
        if (owner.isActivityFinishing()) {
        	return;
        }
        if (!result.success) {
        	owner.failReasonView.show(result.errorMessage, 2000);
            if (tokenExpired) {
            	// Reloads the type-1 account list and blanks the password field, so the
            	// placeholder for this account is no longer shown.
            	owner.accounts = owner.accountStore.getAccounts(1);
            	owner.passwordInput.setText("");
            	AccountInfo2 account = owner.accountStore.getAccount(owner.ursInput.getText().toString(), 1);
        		if (account != null) {
        			new AccountSaveTask(owner, account, owner.accountStore.getSession(), true).execute();	
        		}
            }
        } else {
            // The reported user takes the session's device id and the server's user id, token and
            // bind id, with login type 1.
            LoginPresenter.showWelcome(owner.activity, username, 1);
            owner.authCallback.onLoginSuccess(new User(
                    session.deviceId,
                    result.data.userId,
                    result.data.token,
                    1,
                    result.data.bindUserId
                    ));
            owner.activity.finish();
        }
    }

    @Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Inputs are read here on the UI thread; doInBackground uses only these copies.
		username = owner.ursInput.getText().toString();
		password = owner.passwordInput.getText().toString();
    	encodedPassword = owner.encodePassword(password);
    	autoLogin = owner.isPlaceholderPassword();
    	session = owner.accountStore.getSession();
		
		DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) owner.activity
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // The short side always comes first, e.g. 1080x1920 in either orientation.
        if (metrics.widthPixels < metrics.heightPixels) {
            resolution = metrics.widthPixels + "x" + metrics.heightPixels;
        } else {
            resolution = metrics.heightPixels + "x" + metrics.widthPixels;
        }
        
        apiClient = new GameApiClient(owner.activity, owner.gameId);
        PackageManager pm = owner.activity.getPackageManager();
        try {
            versionCode = pm.getPackageInfo(owner.activity.getPackageName(),
                    0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 is sent to registerDevice when the package info cannot be found.
            versionCode = -1;
        }

        progressDialog = ProgressDialogFragment.newInstance(
                R.layout.netease_mpay__login_progress_dialog,
                R.id.netease_mpay__login_text,
                owner.resources.getString(R.string.netease_mpay__login_login_in_progress),
                null,
                false);
        progressDialog.showAllowStateLoss(
                owner.activity.getSupportFragmentManager(),
                "progress_dialog");
	}
	

    LoginTask2(UrsLoginDelegate owner) {
    	this.owner = owner;
	}


	/**
	 * Fields set in doInBackground are read in onPostExecute; AsyncTask runs the two in that
	 * order.
	 */
	boolean tokenExpired = false;
    String username;
    String password;
    String encodedPassword;
    Session session;
    String resolution;
    GameApiClient apiClient;
    int versionCode;
    AccountInfo2 pendingAccount = null;
    boolean autoLogin = false;
    ProgressDialogFragment progressDialog;
	
}
