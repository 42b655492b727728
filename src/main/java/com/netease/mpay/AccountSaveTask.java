/*
 * Runs on a background thread to clear one account's stored token and, when no stored account with
 * the same user id still holds a non-empty token, to send a server logout for it. The constructor
 * copies the token, username and user id from the account. The result is success when the server
 * call is skipped or completes, or a failure carrying the ApiException's message.
 */
package com.netease.mpay;

import android.os.AsyncTask;

import java.util.ArrayList;

public class AccountSaveTask extends AsyncTask<Void, Void, ApiResult<Object>> {

	final UrsLoginDelegate owner;

	public AccountSaveTask (
			UrsLoginDelegate owner,
			AccountInfo2 account,
			Session session,
			boolean logout
			) {
		this.owner = owner;
		this.session = session;
		token = account.token;
		username = account.username;
		userId = account.userId;
		this.logout = logout;
		this.apiClient = new GameApiClient(this.owner.activity, this.owner.gameId);
	}

	@Override
	protected ApiResult<Object> doInBackground(Void... params) {
		return logoutInBackground(params);
	}
	
	protected ApiResult<Object> logoutInBackground(Void... params) {
		// With logout set, the token is cleared by user id; otherwise by username with login type
		// 1.
		if (logout) {
			owner.accountStore.clearTokenByUserId(userId, token);
		} else {
			owner.accountStore.clearToken(username, 1, token);
		}
		ArrayList<AccountInfo2> accounts = owner.accountStore.getAccountsByUserId(userId);
		boolean tokenRemains = false;
		for (AccountInfo2 account : accounts) {
			if (account.token != null && !account.token.equals("")) {
				tokenRemains = true;
				break;
			}
		}
		// Another record of this user still has a token, so no server logout is sent.
		if (tokenRemains) {
			return new ApiResult<Object>().succeed(null);
		}
		try {
			// A null token skips the server call but still reports success.
			if (token != null) {
				apiClient.logout(session.deviceId, session.key, token, userId);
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
	GameApiClient apiClient;
	Session session;
	
}
