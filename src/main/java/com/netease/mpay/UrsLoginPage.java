/*
 * Drives the URS username and password login screen inside a FragmentActivity. handlePostCreate
 * sets the theme and layout. bindViews then looks up the views, reads the launch extras (config,
 * game id, failure tip, preset username) and the stored accounts. setupListeners wires the input
 * watchers and click listeners and clears the token of a last account that was not remembered.
 * Stored accounts feed the username drop-down. A username with a saved token gets a random
 * placeholder in the password field, which isAutoPasswordUnchanged uses to tell an untouched
 * placeholder from a typed password. Results from the register page under request code 1 are
 * passed on and the activity finished.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mpay.widget.DropDownHelper;
import com.netease.mpay.widget.EncodeUtils;
import com.netease.mpay.widget.FailReasonHint;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public class UrsLoginPage extends LoginHandler {

	/**
	 * Set false whenever a placeholder is filled; isAutoPasswordUnchanged treats true as a user
	 * edit.
	 */
	boolean passwordEdited = false;
	Resources resources;
	/**
	 * Raw list of AccountInfo2 entries with login type 1; findAccount casts each element.
	 */
	ArrayList accounts;
	MpayConfig config;
	String gameId;	
	/**
	 * Last generated placeholder, or null when none was filled.
	 */
	String autoPassword;
	
	AccountStore accountStore;
	FailReasonHint failReasonTip;
	
	AutoCompleteTextView ursInput;
	ImageView ursClear;
	EditText passwordInput;
	ImageView passwordClear;
	ListView ursList;
	
	private TextWatcher ursAdapterWatcher;
	private Button loginButton;
	private TextView registUrsLink;
	private TextView registPhoneLink;
	private TextView forgetPasswordLink;
	private String presetUrs;
	
	private ImageView backButton;

	private void startTimer(long millisInFuture) {
        long startTime = SystemClock
        .elapsedRealtime();
		new DelayTimer(this, startTime, millisInFuture);
	}

	/**
	 * The clear icon shows only while the field has focus and non-empty text.
	 */
	void updateClearButton(EditText input, ImageView clearButton) {
		if (input.getText().toString().equals("") || !input.isFocused()) {
	        clearButton.setVisibility(View.GONE);
		} else {
            clearButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Does nothing when no stored type-1 account matches the username.
	 */
	void autoLoginWith(String username) {
		AccountInfo2 accountInfo = accountStore.getAccount(username, 1);
		if (accountInfo != null) {
			new AutoLoginTask(this, accountInfo, accountStore.getSession(), true).execute();	
		}
	}

	/**
	 * A null urs empties the field, and identical text is not set again, which avoids firing the
	 * text watchers for no change. The password is reset and possibly refilled when asked, or when
	 * it is already empty.
	 */
	void setUrsAndPassword(String urs, boolean clearPassword, boolean showList) {
		if (urs == null) {
			ursInput.setText("");
		} else if (!ursInput.getText().toString().equals(urs)) {
			ursInput.setText(urs);
		}
		if (clearPassword || passwordInput.getText().toString().equals("")) {
		    passwordInput.setText("");
		    fillPasswordIfSaved();
		}
		updateUrsClearButton();
		if (showList) {
			showUrsListLater();
		}
	}

    /**
     * Digests the password's GBK bytes and encodes the digest; if GBK is unsupported, the plain
     * password is returned.
     */
    String encodePassword(String password) {
        try {
            return EncodeUtils.encode(EncodeUtils
                    .digest(password.getBytes("GBK")));
        } catch (UnsupportedEncodingException e) {
            LogUtil.logMessage("unsupported encoding");
            return password;
        }
    }
	
	/**
	 * Case-insensitive username match; the first match wins, and null means none.
	 */
	AccountInfo2 findAccount(String urs) {
		for (Object account : accounts) {
			if (((AccountInfo2)account).username.equalsIgnoreCase(urs)) {
				return (AccountInfo2)account;
			}
		}
		return null;
	}
	/**
	 * Opens the host activity in mode "3" with game id, URL, config and a true flag as extras "0"
	 * to "3"; its result comes back to handleActivityResult under request code 1.
	 */
	void openRegisterPage(String url) {
        Intent intent = MpayLoginActionBarActivity
        .getLaunchIntent(activity,
                "3", null);
        Bundle bundle = new Bundle();
        bundle.putString("0", gameId);
        bundle.putString("1", url);
        bundle.putSerializable("2", config);
        bundle.putBoolean("3", true);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,
                1);
	}

    public UrsLoginPage(FragmentActivity fragmentActivity) {
		super(fragmentActivity);
	}

	private void bindViews() {
		ursInput = (AutoCompleteTextView) activity.findViewById(R.id.netease_mpay__login_urs);
		passwordInput = (EditText) activity.findViewById(R.id.netease_mpay__login_password);
		accountStore = new AccountStore(activity);
		ursClear = (ImageView) activity.findViewById(R.id.netease_mpay__login_urs_deletion);
		passwordClear = (ImageView) activity.findViewById(R.id.netease_mpay__login_password_deletion);
		loginButton = (Button) activity.findViewById(R.id.netease_mpay__login_login);
		registUrsLink = (TextView) activity.findViewById(R.id.netease_mpay__login_urs_regist_urs);
		registPhoneLink = (TextView) activity.findViewById(R.id.netease_mpay__login_urs_regist_phone);
		forgetPasswordLink = (TextView) activity.findViewById(R.id.netease_mpay__login_forget_password);
		backButton = (ImageView) activity.findViewById(R.id.netease_mpay__login_back);
		resources = activity.getResources();
		failReasonTip = new FailReasonHint((TextView) activity.findViewById(R.id.netease_mpay__login_fail_reason), activity.findViewById(R.id.netease_mpay__login_logo));
		ursList = (ListView) activity.findViewById(R.id.netease_mpay__login_urs_list);
		Intent intent = activity.getIntent();
		// Orientation is set only when the launch intent carries a config.
		config = (MpayConfig) intent.getSerializableExtra("3");
        if (config != null) {
            activity.setRequestedOrientation(
                    LoginOptionUtils.mapOrientation(config.mScreenOrientation));
        }
		gameId = intent.getStringExtra("0");
		String failureTip = intent.getStringExtra("1");
		// A failure message passed in by the caller is shown for 2000 ms as soon as the screen
		// opens.
		if (failureTip != null) {
		    failReasonTip.show(failureTip, 2000);
		}
		presetUrs = intent.getStringExtra("2");
		accounts = accountStore.getAccounts(1);
	}

	private void setupListeners() {
		if (isActivityFinishing()) {
			return;
		}
		setupUrsInput();
		setupPasswordInput();
		loginButton.setOnClickListener(new LoginClickListener(this));
		registUrsLink.setOnClickListener(new LaunchLoginClickListener(this));
		registPhoneLink.setOnClickListener(new PhoneRegisterClickListener(this));
		forgetPasswordLink.setOnClickListener(new ForgetPasswordClickListener(this));
		backButton.setOnClickListener(new SwitchLoginClickListener(this));
		updateClearButton(passwordInput, passwordClear);
		activity.findViewById(R.id.netease_mpay__login_cancel_login)
		        .setOnClickListener(new SuccessClickListener(this));
		
        AccountInfo2 accountInfo = accountStore.getLastAccount();
        if (accountInfo != null) {
        	// A last-used account not marked remembered loses its token each time the page opens,
        	// and the list is reloaded afterwards.
        	if (!accountInfo.remembered) {
        		accountStore.clearToken(accountInfo.username, accountInfo.loginType, accountInfo.token);
        		accounts = accountStore.getAccounts(1);
        	}
        }
	}
	
    private void setupUrsInput() {
        ArrayList<String> usernames = new ArrayList<String>();
        Iterator<AccountInfo2> iterator = accounts.iterator();
        while (iterator.hasNext()) {
        	AccountInfo2 info = iterator.next();
            usernames.add(info.username);
        }
        if (presetUrs != null) {
        	ursInput.setCursorVisible(false);
        }
        // Prefill only when both fields are empty and at least one account is stored; a null
        // preset empties the field, and the list appears after a delay.
        if (ursInput.getText().toString().equals("") && passwordInput.getText().toString().equals("") && usernames.size() != 0) {
        	setUrsAndPassword(presetUrs, false, true);
        }

        String[] ursArray = usernames.toArray(new String[usernames.size()]);
        ursAdapterWatcher = DropDownHelper.attach(activity, ursInput, R.layout.netease_mpay__login_dropdown_urs_item, R.id.netease_mpay__login_username, ursArray, null);
        // The adapter watcher is detached at once when drop-downs are disabled;
        // handleConfigurationChanged checks this again on each configuration change.
        if (!DropDownHelper.isDropDownEnabled(activity)) {
        	ursInput.removeTextChangedListener(ursAdapterWatcher);
        }
        ursInput.setOnItemClickListener(new AccountItemClickListener(this));
        ursInput.setOnFocusChangeListener(new UrsFocusListener(this));
        ursClear.setOnClickListener(new ClearAllClickListener(this));
        ursInput.setOnClickListener(new UrsCursorClickListener(this));
        
        ursInput.addTextChangedListener(new UrsChangeWatcher(this));
    }

    private void setupPasswordInput() {
        passwordInput.addTextChangedListener(new PasswordChangeWatcher(this));
        passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
        passwordClear.setOnClickListener(new PasswordClearListener(this));
    }

    // fills a generated placeholder into the password field when the account has a saved token
    final void fillPasswordIfSaved() {
    	// Reset first, so a stale placeholder is never compared with new text.
    	autoPassword = null;
        if (passwordInput.getText().toString().equals("")) {
            String urs = ursInput.getText().toString();
            AccountInfo2 account = findAccount(urs);
            if (account != null && account.token != null && !urs.equals("")) {
            	// Random 5-byte value, encoded; it only marks the field as filled from a saved
            	// token.
            	autoPassword = EncodeUtils.encode(EncodeUtils.randomBytes(5));
                passwordInput.setText(autoPassword);
                passwordEdited = false;
            }
        }
    }

	final void showUrsListLater() {
		// 700 ms delay before the list is shown.
		startTimer(700);
	}

	final void updateUrsClearButton() {
		String urs = ursInput.getText().toString();
		if (!ursInput.isFocused() || urs == null || urs.equals("")) {
			ursClear.setVisibility(View.GONE);
		} else {
			ursClear.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True only when a placeholder exists, the field still equals it, and passwordEdited is false.
	 */
	final boolean isAutoPasswordUnchanged() {
        String password = passwordInput.getText().toString(); 
        if (autoPassword == null) {
            return false;
        }
        if (!autoPassword.equals(password) || passwordEdited) {
        	return false;
        }
    	return true;
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		super.handleActivityResult(requestCode, resultCode, data);

    	// For the register page, result 0 with data passes the data on as this activity's result,
    	// and result 1 passes 1; both finish. Other codes leave the page open.
    	if (requestCode == 1) {
    	    if (resultCode == 0) {
    	    	if (data != null) {
	    	        Intent intent = new Intent();
	    	        intent.putExtras(data);
	    	        activity.setResult(0, intent);
    	            activity.finish();
    	        }
    	    } else if (resultCode == 1) {
		            activity.setResult(1);
		            activity.finish();
    	    }
    	}
	}
	
	@Override
	public void handleConfigurationChanged(Configuration newConfig) {
		super.handleConfigurationChanged(newConfig);
		// Removed first so the watcher is never attached twice when it is added back.
		ursInput.removeTextChangedListener(ursAdapterWatcher);
		if (DropDownHelper.isDropDownEnabled(activity)){
			ursInput.addTextChangedListener(ursAdapterWatcher);
		} else {
			ursInput.dismissDropDown();
		}
	}

    @Override
    public void handleCreate(Bundle savedInstanceState) {
		activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
    }

	@Override
	public void handlePostCreate(Bundle savedInstanceState) {
		activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
		super.handlePostCreate(savedInstanceState);
		// setContentView follows setTheme so the layout inflates with this theme; bindViews and
		// setupListeners need the views it creates, in that order.
		activity.setContentView(R.layout.netease_mpay__login_urs_login);
		bindViews();
		setupListeners();
	}

	@Override
	public boolean consumeBackPress() {
		// Back press reports result 2 before the base handling.
		activity.setResult(2);
        return super.consumeBackPress();
    }
	


}
