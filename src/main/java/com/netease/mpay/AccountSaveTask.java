package com.netease.mpay;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Clears a saved token locally. Once no stored account for that user id still holds a token, it
 * also invalidates the token with the server.
 */
public class AccountSaveTask extends AsyncTask<Void, Void, ApiResult<Object>> {

	final UrsLoginDelegate owner;

	public AccountSaveTask (
			UrsLoginDelegate owner,
			AccountInfo2 afi,
			Session loginInfo,
			boolean logout
			) {
		this.owner = owner;
		this.loginInfo = loginInfo;
		token = afi.token;
		username = afi.username;
		userId = afi.userId;
		this.logout = logout;
		this.store = new GameApiClient(this.owner.activity, this.owner.appId);
	}

	@Override
	protected ApiResult<Object> doInBackground(Void... params) {
		return logoutInBackground(params);
	}
	
	protected ApiResult<Object> logoutInBackground(Void... params) {
		// Logout clears by user id; otherwise only this username's type-1 record is cleared.
		if (logout) {
			owner.accountStore.clearTokenByUserId(userId, token);
		} else {
			owner.accountStore.clearToken(username, 1, token);
		}
		ArrayList<AccountInfo2> afis = owner.accountStore.getAccountsByUserId(userId);
		boolean res = false;
		for (AccountInfo2 afi : afis) {
			if (afi.token != null && !afi.token.equals("")) {
				res = true;
				break;
			}
		}
		// Another record for the same user id still has a non-empty token, so the server call is
		// skipped.
		if (res) {
			return new ApiResult<Object>().succeed(null);
		}
		try {
			// A null token skips the server call but still reports success.
			if (token != null) {
				store.logout(loginInfo.deviceId, loginInfo.key, token, userId);
			}
			return new ApiResult<Object>().succeed(null);
		} catch (ApiException e) {
			return new ApiResult<Object>().fail(e.getErrorMessage());
		}
	}

	String username;
	String userId;
	String token;
	boolean logout;
	GameApiClient store;
	Session loginInfo;
	
}
