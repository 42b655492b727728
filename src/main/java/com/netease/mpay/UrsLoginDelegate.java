/*
 * Runs the account-and-password login screen. handlePostCreate sets the theme and layout,
 * initViews looks up views and reads the intent, and bindListeners wires the small listener
 * classes, which call back into this delegate through its package-visible fields. Accounts stored
 * in AccountStore feed the username dropdown and a random placeholder password that stands in for
 * a saved token. passwordEdited and placeholderPassword together tell whether the user typed a
 * real password.
 */
package com.netease.mpay;

import android.app.Activity;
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
import com.netease.mpay.widget.FailReasonHint;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class UrsLoginDelegate extends LoginHandler {

    private TextView registPhoneView;
    AutoCompleteTextView ursInput;
    EditText passwordInput;
    private TextView registUrsView;
    ImageView ursClearButton;
    ImageView passwordClearButton;
    private TextView forgetPasswordView;
    private Button loginButton;
    private ImageView backButton;
    Resources resources;
    FailReasonHint failReasonView;
    ListView ursList;
    AccountStore accountStore;
    String gameId;

    private TextWatcher ursTextWatcher;
    MpayConfig config;
    /**
     * Random text put in the password field when the chosen account has a stored token; null when
     * no placeholder is shown.
     */
    String placeholderPassword;
    /**
     * True once the field's content differs from the placeholder; PasswordTextWatcher sets it and
     * autoFillPassword clears it.
     */
    boolean passwordEdited = false;
    /**
     * Untyped list of AccountInfo2 entries from accountStore.getAccounts(1), cast on each read; it
     * is reloaded after a token is cleared.
     */
    ArrayList accounts;
    /**
     * Looked up by the id in intent extra "1"; the screen closes at once when it is missing.
     */
    AuthenticationCallback authCallback;
    private String initialUrs;


    public UrsLoginDelegate(FragmentActivity activity) {
        super(activity);
    }

    private void startDropdownPolling(long timeMs) {
        long start = SystemClock.elapsedRealtime();
        new DropdownPollTask(this, start, timeMs);
    }

    /**
     * Used by the password listeners: the icon shows only for a focused field with text, so text
     * "a" without focus hides it.
     */
    void updateClearButton(EditText editText, ImageView button) {
        if (!editText.getText().toString().equals("") && editText.isFocused()) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    void loginWithAccount(String account) {
        // Uses the same type argument 1 as the account list, and does nothing when no stored entry
        // exists.
        AccountInfo2 accountInfo = accountStore.getAccount(account, 1);
        if (accountInfo != null) {
            new AccountSaveTask(this, accountInfo, accountStore.getSession(), true).execute();
        }
    }

    // Fill in username/password pair. This clears the password when clearPassword is set.
    void fillUrs(String urs, boolean clearPassword, boolean showList) {
        if (urs == null) {
            ursInput.setText("");
        } else if (!ursInput.getText().toString().equals(urs)) {
            // Only set the text when it differs
            ursInput.setText(urs);
        }

        // A typed password survives picking another account unless clearPassword is set. Emptying
        // the field first matters because autoFillPassword only fills an empty field.
        if (clearPassword || passwordInput.getText().toString().equals("")) {
            // Reset the password field and restore the placeholder password
            passwordInput.setText("");
            autoFillPassword();
        }
        updateUrsClearButton();
        if (showList) {
            scheduleDropdownRefresh();
        }
    }

    /**
     * Encodes the password's GBK bytes with EncodeUtils.digest and then EncodeUtils.encode.
     */
    String encodePassword(String password) {
        try {
            return com.netease.mpay.widget.EncodeUtils.encode(com.netease.mpay.widget.EncodeUtils.digest(password.getBytes("GBK")));
        } catch (UnsupportedEncodingException e) {
            LogUtil.logMessage("unsupported encoding");
            return password;
        }
    }

    /**
     * Linear search by username, ignoring case: "Foo" matches a stored "foo". Returns null when
     * nothing matches.
     */
    private AccountInfo2 findAccount(String username) {
        for (Object wrappedAccount : accounts) {
            AccountInfo2 account = (AccountInfo2) wrappedAccount;
            if (account.username.equalsIgnoreCase(username)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Launches the registration page (kind "3") with the game id, the address, the config and a
     * true flag, under request code 1, so that handleActivityResult picks up its answer.
     */
    void openRegisterPage(String url) {
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(activity, "3", null);
        Bundle data = new Bundle();
        data.putString("0", gameId);
        data.putString("1", url);
        data.putSerializable("2", config);
        data.putBoolean("3", true);
        intent.putExtras(data);
        activity.startActivityForResult(intent, 1);
    }

    private void initViews() {
        ursInput = (AutoCompleteTextView) activity.findViewById(R.id.netease_mpay__login_urs);
        passwordInput = (EditText) activity.findViewById(R.id.netease_mpay__login_password);
        accountStore = new AccountStore(activity);
        ursClearButton = (ImageView) activity.findViewById(R.id.netease_mpay__login_urs_deletion);
        passwordClearButton = (ImageView) activity.findViewById(R.id.netease_mpay__login_password_deletion);
        loginButton = (Button) activity.findViewById(R.id.netease_mpay__login_login);
        registUrsView = (TextView) activity.findViewById(R.id.netease_mpay__login_urs_regist_urs);
        registPhoneView = (TextView) activity.findViewById(R.id.netease_mpay__login_urs_regist_phone);
        forgetPasswordView = (TextView) activity.findViewById(R.id.netease_mpay__login_forget_password);
        backButton = (ImageView) activity.findViewById(R.id.netease_mpay__login_back);

        resources = activity.getResources();

        failReasonView = new FailReasonHint((TextView) activity.findViewById(R.id.netease_mpay__login_fail_reason),
                activity.findViewById(R.id.netease_mpay__login_logo));

        ursList = (ListView) activity.findViewById(R.id.netease_mpay__login_urs_list);

        // Extras: "0" is the game id, "1" the callback id (-1 when absent), and "2" the config.
        Intent intent = activity.getIntent();
        config = (MpayConfig) intent.getSerializableExtra("2");
        if (config != null) {
            activity.setRequestedOrientation(LoginOptionUtils.mapOrientation(config.mScreenOrientation));
        }

        gameId = intent.getStringExtra("0");
        long handlerId = intent.getLongExtra("1", -1);
        if (handlerId == -1) {
            authCallback = null;
        } else {
            authCallback = (AuthenticationCallback) MpayApi.sAuthenticationCallbacks.get(handlerId);
        }

        // Without a callback or game id the activity finishes here, before the account list is
        // loaded.
        if (authCallback == null || gameId == null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }

        accounts = accountStore.getAccounts(1);
    }

    private void bindListeners() {
        // Stops when initViews has finished the activity; accounts would still be null, and
        // setupDropdown iterates over it.
        if (isActivityFinishing()) {
            return;
        }

        setupDropdown();

        bindPasswordListeners();

        loginButton.setOnClickListener(new LoginButtonClickListener2(this));
        registUrsView.setOnClickListener(new RegistUrsClickListener(this));
        registPhoneView.setOnClickListener(new RegistPhoneClickListener(this));
        forgetPasswordView.setOnClickListener(new ForgetPasswordClickListener(this));
        backButton.setVisibility(View.INVISIBLE);

        // Sets the password icon's initial state, because no focus or text event has fired yet.
        updateClearButton(passwordInput, passwordClearButton);

        activity.findViewById(R.id.netease_mpay__login_cancel_login).setOnClickListener(new CancelLoginClickListener2(this));

        AccountInfo2 lastAccount = accountStore.getLastAccount();
        // A last-used account not marked as remembered loses its stored token, and the account
        // list is read again afterwards.
        if (lastAccount != null && !lastAccount.remembered) {
            accountStore.clearToken(lastAccount.username, lastAccount.loginType, lastAccount.token);
            accounts = accountStore.getAccounts(1);
        }
    }

    private void setupDropdown() {
        ArrayList<String> validAccounts = new ArrayList<String>();
        for (Object entry : accounts) {
            AccountInfo2 account = (AccountInfo2) entry;
            validAccounts.add(account.username);
        }

        // Hide the cursor when a username is prefilled
        if (initialUrs != null) {
            ursInput.setCursorVisible(false);
        }

        if (ursInput.getText().toString().equals("") && passwordInput.getText().toString().equals("")
                && validAccounts.size() != 0) {
            // Fill in the initial username when both fields are empty
            fillUrs(initialUrs, false, true);
        }

        String[] accountsArray = validAccounts.toArray(new String[validAccounts.size()]);
        // DropDownHelper returns the text watcher behind the suggestions. It is kept so it can be
        // removed now when dropdowns are disabled and re-added on configuration changes.
        ursTextWatcher = DropDownHelper.attach(activity, ursInput, R.layout.netease_mpay__login_dropdown_urs_item,
                R.id.netease_mpay__login_username, accountsArray, null);
        if (!DropDownHelper.isDropDownEnabled(activity)) {
            ursInput.removeTextChangedListener(ursTextWatcher);
        }

        ursInput.setOnItemClickListener(new UrsItemClickListener(this));

        ursInput.setOnFocusChangeListener(new UrsFocusListener(this));

        ursClearButton.setOnClickListener(new UrsClearListener(this));

        ursInput.setOnClickListener(new UrsClickListener(this));
        ursInput.addTextChangedListener(new UrsTextWatcher(this));
    }

    private void bindPasswordListeners() {
        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
        passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
        passwordClearButton.setOnClickListener(new PasswordClearListener(this));
    }

    final void autoFillPassword() {
        // Invalidate the previous placeholder password
        placeholderPassword = null;
        if (passwordInput.getText().toString().equals("")) {
            String urs = ursInput.getText().toString();
            AccountInfo2 accountInfo = findAccount(urs);

            // A placeholder is made only for a non-empty username that matches a stored account
            // with a token. It is assigned before setText, so PasswordTextWatcher sees matching
            // text and leaves passwordEdited unset.
            if (accountInfo != null && accountInfo.token != null && !urs.equals("")) {
                placeholderPassword = com.netease.mpay.widget.EncodeUtils.encode(com.netease.mpay.widget.EncodeUtils.randomBytes(5));
                passwordInput.setText(placeholderPassword);
                // Reset edit status
                passwordEdited = false;
            }
        }
    }


    /**
     * Passes 700 as the timeout that DropdownPollTask compares with elapsed milliseconds.
     */
    final void scheduleDropdownRefresh() {
        startDropdownPolling(700);
    }

    final void updateUrsClearButton() {
        String urs = ursInput.getText().toString();
        if (ursInput.isFocused() && urs != null && !urs.equals("")) {
            ursClearButton.setVisibility(View.VISIBLE);
        } else {
            ursClearButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only while the field still shows the untouched placeholder. With the placeholder set
     * and the text equal to it, passwordEdited being true still gives false.
     */
    final boolean isPlaceholderPassword() {
        String password = passwordInput.getText().toString();
        return placeholderPassword != null && placeholderPassword.equals(password) && !passwordEdited;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);

        // Only request code 1, the registration page opened by openRegisterPage, is handled here;
        // codes 2 and 3 from the web pages are ignored.
        if (requestCode != 1) {
            return;
        }

        if (resultCode == Activity.RESULT_CANCELED) {
            if (data == null) {
                return;
            }

            new Intent().putExtras(data);
            // Extras "0" (device id), "1" (user id), "2" (token), "3" (bound user id) and "5"
            // (login type, 1 when absent) build the User passed to onLoginSuccess.
            String token = data.getStringExtra("2");
            String deviceId = data.getStringExtra("0");
            String userId = data.getStringExtra("1");
            String bindUserId = data.getStringExtra("3");
            int loginType = data.getIntExtra("5", 1);
            if (authCallback != null) {
                final User user = new User(deviceId, userId, token, loginType, bindUserId);
                authCallback.onLoginSuccess(user);
            }
            activity.setResult(resultCode);
            activity.finish();

        } else if (resultCode == Activity.RESULT_FIRST_USER) {
            authCallback.onDialogFinish();
            activity.setResult(resultCode);
            activity.finish();
        }
    }

    @Override
    public void handleConfigurationChanged(Configuration newConfig) {
        super.handleConfigurationChanged(newConfig);

        // Removing first keeps the watcher from being attached twice. It is re-added only if
        // dropdowns are enabled in the new configuration; otherwise any open list is closed.
        ursInput.removeTextChangedListener(ursTextWatcher);
        if (DropDownHelper.isDropDownEnabled(activity)) {
            ursInput.addTextChangedListener(ursTextWatcher);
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
        // The theme is applied again before the layout is inflated, since inflation uses whichever
        // theme is active at that moment.
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);

        super.handlePostCreate(savedInstanceState);

        activity.setContentView(R.layout.netease_mpay__login_urs_login);

        // initViews must run first, because bindListeners relies on the views, resources and
        // account list it sets.
        initViews();
        bindListeners();
    }


    @Override
    public boolean consumeBackPress() {
        // Reports the end of the dialog and sets result code 2 before the base class handles the
        // back press.
        authCallback.onDialogFinish();
        activity.setResult(2);
        return super.consumeBackPress();
    }
}
