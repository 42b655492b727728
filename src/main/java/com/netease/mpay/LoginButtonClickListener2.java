/*
 * Checks the username and password fields when the login button is clicked and starts a LoginTask2
 * only when both pass. Each failed check shows a message in failReasonView for 2000 ms and stops
 * there.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.DropDownHelper;
import com.netease.mpay.widget.KeyboardUtils;
import com.netease.mpay.widget.SafeClickListener;

class LoginButtonClickListener2 extends SafeClickListener {

	final UrsLoginDelegate owner;

	LoginButtonClickListener2(UrsLoginDelegate owner) {
		this.owner = owner;
	}

	@Override
	protected void onSafeClick(View v) {
        DropDownHelper.hideDropDown(owner.ursInput);
        KeyboardUtils.hideKeyboard(owner.activity, v.getWindowToken());
        String urs = owner.ursInput.getText().toString();
        if (urs.equals("")) {
            owner.failReasonView.show(owner.resources.getString(R.string.netease_mpay__login_login_failed_urs_empty), 2000);
            return;
        }
        // A username that is not an email but passes the phone check gets a hint that repeats the
        // input with "@163.com" appended.
        if (!StringUtils.isValidEmail(urs)) {
        	if (StringUtils.isValidPhone(urs)) {
        	    owner.failReasonView.show(owner.resources.getString(R.string.netease_mpay__login_login_failed_phone_urs_imcomplete) + "\n" + urs + "@163.com", 2000);	
        	} else {
        	    owner.failReasonView.show(owner.resources.getString(R.string.netease_mpay__login_login_failed_urs_format_error), 2000);
        	}
            return;
        }
        // With an empty password, the message is followed by loginWithAccount for the username
        // instead of the task.
        if (owner.passwordInput.getText().toString().length() == 0) {
        	owner.failReasonView.show(owner.resources.getString(R.string.netease_mpay__login_login_failed_password_empty), 2000);
        	owner.loginWithAccount(urs);
        	return;
        }
        new LoginTask2(owner).execute();
	}

}
