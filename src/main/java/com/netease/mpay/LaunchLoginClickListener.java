package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class LaunchLoginClickListener extends SafeClickListener {

	final UrsLoginPage page;

	LaunchLoginClickListener(UrsLoginPage page) {
		this.page = page;
	}

	@Override
	protected void onSafeClick(View v) {
        // Passes the server config's register URL where launchLoginActivity expects the preset
        // account.
        page.launchLoginActivity(page.accountStore.getProfile().ursRegister);
	}

}
