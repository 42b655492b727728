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
        // Type "3" opens the URS registration page at the URL sent as extra "1", as
        // RegistUrsClickListener does.
        page.openRegisterPage(page.accountStore.getProfile().ursRegister);
	}

}
