/*
 * Runs an Alipay payment screen inside a host activity. On post-create it reads config, callback
 * id, user credentials, game id and order parameters from the launching intent, then starts an
 * AlipayLoginTask with itself as handler. As the PayTask listener it receives the payment outcome
 * through onPaySuccess or onPayFailed, and a success counts only after verifySign accepts the
 * returned string. Every exit path (home button, back press, bad intent data, failed payment or
 * bad signature) ends through the ResultReturner created in handlePostCreate, so that object must
 * exist before any of those callbacks run.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import com.alipay.android.app.encrypt.Rsa;
import com.alipay.android.app.pay.PayTask;
import com.netease.mpay.support.v7.app.ActionBar;
import com.netease.mpay.support.v7.app.ActionBarActivity;

public class AlipayPayDelegate extends LoginHandler implements PayTask.OnPayListener {

	/**
	 * Filled from the intent in handlePostCreate; these stay null if that method returns early on
	 * a failed check.
	 */
	GameApiClient gameApiClient;
	String userId;
	String userToken;
	OrderParams orderParams;
	private String gameId;
	private MpayConfig mpayConfig;
	
	ResultReturner resultReturner;
	public AlipayPayDelegate(ActionBarActivity activity) {
		super(activity);
	}

	/**
	 * Splits the string into signed content (everything before "&sign_type=") and signature (after
	 * "&sign=\"" up to, not including, the last character), then checks them with Rsa.doCheck
	 * against the fixed key string. For example a="1"&sign_type="RSA"&sign="XYZ" yields content
	 * a="1" and signature XYZ. Null or empty input is rejected up front; a missing "&sign_type="
	 * makes substring throw, which the catch turns into false.
	 */
	private boolean verifySign(String result) {
		if (result == null || result.equals("")) {
			return false;
		}
		int i1 = result.indexOf("&sign_type=");
		int i2 = result.indexOf("&sign=\"");
		try {
			return Rsa
					.doCheck(
							result.substring(0, i1),
							result.substring(i2 + "&sign=\"".length(),
									result.length() - 1),
							"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB");
		} catch (Exception e) {
			return false;
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setupActionBar() {
		ActionBar actionBar = ((ActionBarActivity)activity).getSupportActionBar();
		actionBar.setTitle(activity.getResources().getString(R.string.netease_mpay__alipay_title));
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean selectOptionsItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home (up) button cancels the payment with failure code 2 instead of navigating
			// up.
			resultReturner.finishWithFailure(2);
			return true;
		default:
			return super.selectOptionsItem(item);
		}
	}

	@Override
	public void handlePostCreate(Bundle savedInstanceState) {
		super.handlePostCreate(savedInstanceState);
		// Only bits inside the mask change, so this call clears FLAG_FULLSCREEN; the
		// FORCE_NOT_FULLSCREEN bit lies outside the mask and is not set.
		activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setContentView(R.layout.netease_mpay__login_web_page);
		// Created before any check so the early failure exits below can use it.
		resultReturner = new ResultReturner(activity);
		Intent intent = activity.getIntent();
		mpayConfig = (MpayConfig) intent.getSerializableExtra("12");
		if (mpayConfig != null) {
			activity.setRequestedOrientation(LoginOptionUtils.mapOrientation(mpayConfig.mScreenOrientation));
		}
		// -1 marks a missing callback id extra. Every failed check below finishes with code 2 before
		// the login task starts.
		long callbackId = intent.getLongExtra("7", -1);
		PaymentCallback callback = ChannelSelectorActivity
				.findCallback(callbackId);
		if (callbackId == -1 || callback == null) {
			resultReturner.finishWithFailure(2);
			return;
		}

		userId = intent.getStringExtra("2");
		userToken = intent.getStringExtra("4");
		if (userId == null || userToken == null) {
			resultReturner.finishWithFailure(2);
			return;
		}
		// Game id and order parameters are not checked; only the callback, user id and token are
		// required.
		gameId = intent.getStringExtra("6");
		orderParams = (OrderParams) intent
				.getSerializableExtra("0");
		gameApiClient = new GameApiClient(activity, gameId);

		setupActionBar();		
		
		// Started last, after all checks and the action bar setup, with this delegate as its
		// handler.
		new AlipayLoginTask(this, activity)
				.execute();

	}

	@Override
	public boolean consumeBackPress() {
		resultReturner.finishWithFailure(2);
		return true;
	}

	@Override
	public void onPayFailed(Context context, String result, String memo,
			String url) {
		// A failure reported by the pay task finishes with state 2 and no signature check.
		resultReturner.finishWithState(2);
	}

	@Override
	public void onPaySuccess(Context context, String result, String memo,
			String url) {
		// Success is accepted only when the url argument passes verifySign; otherwise it is
		// reported as failure code 2.
		if (verifySign(url)) {
			resultReturner.finishWithSuccess();
		} else {
			resultReturner.finishWithFailure(2);
		}
	}
}
