/*
 * Drives a login screen for binding a URS account. handlePostCreate sets the theme and layout,
 * initViews finds the widgets and reads the game id (extra "0") and config (extra "1") from the
 * starting intent, and setupListeners gives each widget a small listener class that calls back
 * into this page's fields and helpers. The account field's autocomplete text watcher is attached
 * or detached according to DropDownHelper, both at setup and on each configuration change. Results
 * from the registration screen, started with request code 1, are passed on as this activity's
 * result. The widget fields are package-visible so those listeners can reach them, and they stay
 * null until handlePostCreate has run.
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

import java.io.UnsupportedEncodingException;

public class BindUrsLoginPage extends LoginHandler {

    AutoCompleteTextView ursInput;
    AccountStore accountStore;

    Resources resources;
    ImageView ursClearButton;
    ImageView passwordClearButton;
    EditText passwordInput;

    com.netease.mpay.widget.FailReasonHint loginFailView;
    private Button bindButton;

    ListView ursList;

    private TextView registerText;
    private TextView forgetPasswordText;
    private ImageView backButton;
    private TextWatcher dropdownWatcher;

    String gameId;
    MpayConfig config;

    AccountInfo2 guestAccount;

    public BindUrsLoginPage(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    /**
     * Returns the credential's GBK bytes passed through EncodeUtils.digest and then
     * EncodeUtils.encode. If GBK is not supported, the exception is only logged and the raw
     * credential is returned unchanged.
     */
    String encodeCredential(String credential) {
        String encoded = credential;
        try {
            encoded = com.netease.mpay.widget.EncodeUtils.encode(com.netease.mpay.widget.EncodeUtils.digest(credential.getBytes("GBK")));
        } catch (UnsupportedEncodingException uee) {
            LogUtil.logMessage("unsupported encoding");
        }
        return encoded;
    }

    /**
     * Keeps the autocomplete popup dismissed for 700 ms of elapsed time. setUrsText calls this
     * when asked, so text set in code does not leave the suggestion popup open.
     */
    final void suppressDropDown() {
        suppressDropDownFor(700);
    }

    /**
     * The start time comes from SystemClock.elapsedRealtime, the same clock DropDownDismisser
     * measures its timeout against, so both ends of the window share one time base.
     */
    private void suppressDropDownFor(long timeout) {

        long startTime = SystemClock.elapsedRealtime();
        new DropDownDismisser(this, startTime, timeout);
    }

    /**
     * Shows deleteBtn only while the input holds text and has focus. Otherwise the button is GONE
     * and takes no layout space.
     */
    void updateDeleteButton(EditText input, ImageView deleteBtn) {
        if (!input.getText().toString().equals("") && input.isFocused()) {
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            deleteBtn.setVisibility(View.GONE);
        }
    }

    /**
     * A null urs clears the field. setText is skipped when the text already matches, so the text
     * watchers, the drop-down watcher among them, do not fire for no change. The clear button is
     * refreshed in every case.
     */
    void setUrsText(String urs, boolean suppressDropDown) {
        if (urs == null) {
            ursInput.setText("");
        } else if (!ursInput.getText().toString().equals(urs)) {
            ursInput.setText(urs);
        }
        updateUrsClearButton();
        if (suppressDropDown) {
            suppressDropDown();
        }
    }

    private void initViews() {
        ursInput = (AutoCompleteTextView) activity.findViewById(R.id.netease_mpay__login_urs);
        passwordInput = (EditText) activity.findViewById(R.id.netease_mpay__login_password);

        accountStore = new AccountStore(activity);

        ursClearButton = (ImageView) activity.findViewById(R.id.netease_mpay__login_urs_deletion);
        passwordClearButton = (ImageView) activity
                .findViewById(R.id.netease_mpay__login_password_deletion);
        bindButton = (Button) activity.findViewById(R.id.netease_mpay__login_bind);
        registerText = (TextView) activity.findViewById(R.id.netease_mpay__login_urs_regist_urs);
        forgetPasswordText = (TextView) activity.findViewById(R.id.netease_mpay__login_forget_password);
        backButton = (ImageView) activity.findViewById(R.id.netease_mpay__login_back);
        resources = activity.getResources();
        loginFailView = new com.netease.mpay.widget.FailReasonHint((TextView) activity
                .findViewById(R.id.netease_mpay__login_fail_reason), activity
                        .findViewById(R.id.netease_mpay__login_logo));

        ursList = (ListView) activity.findViewById(R.id.netease_mpay__login_urs_list);

        Intent startingIntent = activity.getIntent();
        // The config and the game id read here are passed on unchanged when the registration
        // screen is launched. Orientation is applied only when the intent carries a config.
        config = (MpayConfig) startingIntent.getSerializableExtra("1");
        if (config != null) {
            activity.setRequestedOrientation(LoginOptionUtils.mapOrientation(config.mScreenOrientation));
        }
        gameId = startingIntent.getStringExtra("0");
        // Read once, after accountStore has been created just above.
        guestAccount = accountStore.getLastAccount();
    }

    private void setupListeners() {
        // When the activity is already finishing, no listeners are attached at all.
        if (isActivityFinishing()) {
            return;
        }

        setupUrsListeners();
        setupPasswordListeners();

        bindButton.setOnClickListener(new BindClickListener(this));
        registerText.setOnClickListener(new LaunchLoginClickListener2(this));
        forgetPasswordText.setOnClickListener( new LaunchForgetPasswordClickListener(this));
        backButton.setOnClickListener(new LaunchULoginClickListener(this));
        // Sets the password clear button's starting visibility, because its focus listener runs
        // only when focus changes.
        updateDeleteButton(passwordInput, passwordClearButton);
        activity.findViewById(R.id.netease_mpay__login_cancel_login).setOnClickListener(new CancelBindClickListener(this));
    }

    private void setupUrsListeners() {
        // The watcher returned here is kept so that it can be removed and added again, both below
        // and in handleConfigurationChanged.
        dropdownWatcher = com.netease.mpay.widget.DropDownHelper.attach(
                activity,
                ursInput,
                R.layout.netease_mpay__login_dropdown_urs_item,
                Integer.valueOf(R.id.netease_mpay__login_username),
                null,
                null
        );

        // If DropDownHelper reports the drop-down disabled for this activity, the watcher is
        // removed at once so typing shows no suggestions.
        if (!com.netease.mpay.widget.DropDownHelper.isDropDownEnabled(activity)) {
            ursInput.removeTextChangedListener(dropdownWatcher);
        }

        ursInput.setOnItemClickListener(new UrsAutoCompleteClickListener(this));
        ursInput.setOnFocusChangeListener(new UrsFocusListener(this));
        ursClearButton.setOnClickListener(new ClearUrsClickListener(this));
        ursInput.setOnClickListener(new UrsCursorClickListener(this));
        ursInput.addTextChangedListener(new UrsInputTextWatcher(this));
    }

    private void setupPasswordListeners() {

        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
        passwordInput.setOnFocusChangeListener(new PasswordFocusListener2(this));
        passwordClearButton.setOnClickListener(new ClearPasswordClickListener(this));
    }
    /**
     * Applies the same rule as updateDeleteButton to the account field: the button is visible only
     * with focus and non-empty text.
     */
    final void updateUrsClearButton() {
        String input = ursInput.getText().toString();
        if (ursInput.isFocused() && (input != null) && !input.equals("")) {
            ursClearButton.setVisibility(View.VISIBLE);
        } else {
            ursClearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled here, which is the registration screen launched by
        // LaunchLoginClickListener2.
        switch (requestCode) {
        case 1:
            switch (resultCode) {
            // Result codes 0 and 3 are forwarded with a copy of the returned extras. If data is
            // null, nothing happens and this page stays open.
            case 0:
            case 3:
                if (data != null) {
                    Intent result = new Intent();
                    result.putExtras(data);
                    activity.setResult(resultCode, result);
                    activity.finish();
                }
                break;
            // Result code 1 is forwarded with no data. Any other result code leaves this page
            // open.
            case 1:
                activity.setResult(1);
                activity.finish();
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }


    @Override
    public void handleConfigurationChanged(Configuration newConfig) {
        super.handleConfigurationChanged(newConfig);

        // The watcher is removed first so it is never attached twice. It is added back only if the
        // drop-down is enabled in the new configuration; otherwise any open popup is dismissed.
        ursInput.removeTextChangedListener(dropdownWatcher);
        if (com.netease.mpay.widget.DropDownHelper.isDropDownEnabled(activity)) {
            ursInput.addTextChangedListener(dropdownWatcher);
        } else {
            ursInput.dismissDropDown();
        }
    }

    @Override
    public void handleCreate(Bundle savedInstanceState) {
        // The theme is set here and again in handlePostCreate, so the layout inflated there uses
        // it.
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
    }

    @Override
    public void handlePostCreate(Bundle savedInstanceState) {
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);

        super.handlePostCreate(savedInstanceState);

        activity.setContentView(R.layout.netease_mpay__login_bind_urs_login);
        initViews();
        setupListeners();
    }

    @Override
    public boolean consumeBackPress() {
        // Result code 2 is set before the base class handles the press. Whether the press counts
        // as consumed is whatever the base class returns.
        activity.setResult(2);
        return super.consumeBackPress();
    }
}
