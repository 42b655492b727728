/*
 * Drives the login screen of an activity that delegates its lifecycle here. handlePostCreate reads
 * the callback id, game id and config from the launching intent, picks a layout and binds views.
 * On each resume, loadLoginState then shows either the direct-login panel or the kept-account list
 * with its drop-down. The click listeners in this package hold the presenter and read its
 * package-private fields directly: callback, session, chosenAccount, accountList, accountStore,
 * failTip and userListPopup. Logins finished in other activities come back through
 * handleActivityResult. That path and the back and cancel paths all report to the callback before
 * the activity finishes.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class LoginPresenter extends LoginHandler {


    /**
     * Key into MpayApi.sAuthenticationCallbacks, read from intent extra "0". The value -1 means no
     * id was given.
     */
    private long callbackId;

    MpayConfig config;

    /**
     * If this or gameId is missing, handlePostCreate finishes the activity before any layout is
     * set or views are bound.
     */
    AuthenticationCallback callback;

    /**
     * Read from the account store in bindViews. Its device id and key are sent with logins and
     * logouts.
     */
    Session session;

    String gameId;

    /**
     * The account shown in the login slot. It is set only by selectAccount and read by
     * LoginButtonClickListener and LoginTaskCallback.
     */
    AccountInfo2 chosenAccount;

    /**
     * Created by showUserListPopup. It is dismissed by row taps, deletes and configuration
     * changes.
     */
    PopupWindow userListPopup;

    /**
     * Replaced by showDirectLogin or showAccountList, so errors appear in the hint on whichever
     * panel is visible.
     */
    com.netease.mpay.widget.FailReasonHint failTip;

    /**
     * Reloaded from the store on every resume. DeleteAccountClickListener removes entries from it
     * directly.
     */
    AccountList accountList;

    AccountStore accountStore;

    private LinearLayout emptyLoginsLayout;

    private LinearLayout keptLoginsLayout;

    private ImageView typeLogo;

    private ImageView chosenTypeLogo;

    private TextView chosenUsername;

    private ListView userListView;

    /**
     * The selected-account row. The popup takes its width from this row and drops below it.
     */
    private LinearLayout popupAnchor;

    public LoginPresenter(FragmentActivity activity) {
        super(activity);
    }

	/**
	 * Shows a floating welcome-back toast. The name is shortened by StringUtils.truncateByMode for
	 * its type, and the icon is chosen by type. The method is static so callbacks only need the
	 * activity, and it does nothing once the activity is finishing.
	 */
	public static void showWelcome(Activity activity, String userName, int userType){
		if (activity.isFinishing()) {
			return;
		}

	    Resources resources = activity.getResources();
        String welcomeBackText = StringUtils.truncateByMode(userName, userType) + resources
                .getString(R.string.netease_mpay__login_login_success_welcome_back);
        // 2 is a guest account, 3 a Weibo account, anything else a URS account
        Drawable icon = userType == 2 ? resources
                .getDrawable(R.drawable.netease_mpay__login_guest_editable_icon) : (userType == 3 ? (resources
                .getDrawable(R.drawable.netease_mpay__login_weibo_editable_icon)) : (resources
                .getDrawable(R.drawable.netease_mpay__login_urs_editable_icon)));

        com.netease.mpay.widget.FloatingToast toast = new com.netease.mpay.widget.FloatingToast(activity);
        toast.setContent(new WelcomeBackView(activity, icon, welcomeBackText));
        toast.show();
	}

    /**
     * Opens the login dialog through LoginDialogHelper, with the listener receiving success or
     * error. Guest login uses it from both the direct-login button and the channel row.
     */
    void startAuthentication(LoginListener loginListener) {
        new LoginDialogHelper(activity, gameId, config, callback, loginListener, true, 2).start();
    }

    /**
     * Starts the URS login activity under request code 1. A pending login adds its message and
     * account name under keys "1" and "2". LoginTaskCallback uses this to reopen login for a URS
     * account whose stored token is gone.
     */
    void launchUrsLogin(PendingLogin pendingLogin) {
        Bundle parameters = new Bundle();
        parameters.putString("0", gameId);
        parameters.putSerializable("3", config);
        if (pendingLogin != null) {
            parameters.putString("1", pendingLogin.message);
            parameters.putString("2", pendingLogin.accountName);
        }
        Intent ursLoginIntent = MpayLoginActivity.getLaunchIntent(activity, "ursLogin", parameters);
        activity.startActivityForResult(ursLoginIntent, 1);
    }

    /**
     * A null argument selects accountList.accounts.get(0), which throws on an empty list, so
     * callers check size first. A null from findAccount for the last user also lands here. For
     * example, after the selected account is deleted, the first remaining account is shown. A type
     * other than 1, 2 or 3 leaves both logos unchanged but still sets the name.
     */
    void selectAccount(AccountInfo2 accountInfo) {
        if (accountInfo == null) {
            chosenAccount = accountList.accounts.get(0);
        } else {
            chosenAccount = accountInfo;
        }

        if (chosenAccount.loginType == 1) {
            typeLogo.setImageResource(R.drawable.netease_mpay__login_urs_logo);
            chosenTypeLogo.setImageResource(R.drawable.netease_mpay__login_urs_editable_icon);
        } else if (chosenAccount.loginType == 2) {
            typeLogo.setImageResource(R.drawable.netease_mpay__login_guest_logo);
            chosenTypeLogo.setImageResource(R.drawable.netease_mpay__login_guest_editable_icon);
        } else if (chosenAccount.loginType == 3) {
            typeLogo.setImageResource(R.drawable.netease_mpay__login_weibo_logo);
            chosenTypeLogo.setImageResource(R.drawable.netease_mpay__login_weibo_editable_icon);
        }
        chosenUsername.setText(chosenAccount.username);
    }

    /**
     * Sends this.gameId rather than the parameter. The result returns under request code 3.
     */
    void launchActionBarLogin(String gameId) {
        Bundle parameters = new Bundle();
        parameters.putString("0", this.gameId);
        parameters.putSerializable("1", config);
        parameters.putBoolean("2", true);
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(activity, "2", parameters);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Each channel setter acts only when the state changes. Showing a hidden row makes it visible
     * and attaches a new click listener, and hiding a visible row sets it GONE. Any other call
     * does nothing.
     */
    private void setUrsChannelVisible(boolean visible) {
        LinearLayout ursLayout = (LinearLayout) activity.findViewById(R.id.netease_mpay__login_urs_channel);
        if (visible && ursLayout.getVisibility() != View.VISIBLE) {
            ursLayout.setVisibility(View.VISIBLE);
            ursLayout.setOnClickListener(new UrsChannelClickListener(this));
        } else if (!visible && ursLayout.getVisibility() == View.VISIBLE) {
            ursLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as setUrsChannelVisible. It is package-private because
     * DeleteAccountClickListener shows the guest row again after a guest account is deleted.
     */
    void setGuestChannelVisible(boolean visible) {
        LinearLayout guestLayout = (LinearLayout) activity.findViewById(R.id.netease_mpay__login_guest_channel);
        if (visible && guestLayout.getVisibility() != View.VISIBLE) {
            guestLayout.setVisibility(View.VISIBLE);
            guestLayout.setOnClickListener(new GuestChannelClickListener(this));
        } else if (!visible && guestLayout.getVisibility() == View.VISIBLE) {
            guestLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern. This row opens the action-bar login under request code 3.
     */
    private void setWeiboChannelVisible(boolean visible) {
        LinearLayout weiboLayout = (LinearLayout) activity.findViewById(R.id.netease_mpay__login_weibo_channel);
        if (visible && weiboLayout.getVisibility() != View.VISIBLE) {
            weiboLayout.setVisibility(View.VISIBLE);
            weiboLayout.setOnClickListener(new WeiboChannelClickListener(this));
        } else if (!visible && weiboLayout.getVisibility() == View.VISIBLE) {
            weiboLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView, because the views are looked up in the chosen layout. It also
     * creates the account store and reads the session that later logins use.
     */
    private void bindViews() {
        emptyLoginsLayout = (LinearLayout) activity.findViewById(R.id.netease_mpay__login_empty_logins);
        keptLoginsLayout = (LinearLayout) activity.findViewById(R.id.netease_mpay__login_kept_logins);
        typeLogo = (ImageView) activity.findViewById(R.id.netease_mpay__login_type_logo);
        chosenTypeLogo = (ImageView) activity.findViewById(R.id.netease_mpay__login_chosen_type_logo);
        chosenUsername = (TextView) activity.findViewById(R.id.netease_mpay__login_chosen_username);
        userListView = (ListView) activity.findViewById(R.id.netease_mpay__login_list);
        accountStore = new AccountStore(activity);
        session = accountStore.getSession();
    }

    /**
     * Runs on every resume, and again after a failed guest or Weibo relogin whose account is no
     * longer stored, so the screen is rebuilt from the store each time. A null list and an empty
     * list both lead to direct login.
     */
    final void loadLoginState() {
        if (isActivityFinishing()) {
            return;
        }
        // Show the kept accounts, or the direct login when there are none.
        accountList = accountStore.loadAccounts();

        if (accountList == null || accountList.accounts.size() < 1) {
            showDirectLogin();
        } else {
            showAccountList();
        }
        activity.findViewById(R.id.netease_mpay__login_cancel_login).setOnClickListener(new CancelLoginClickListener(this));
    }

    /**
     * When only URS login is allowed, this screen is skipped. The direct URS activity starts with
     * the same callback id, game id and config, and this activity is finished 100 ms later.
     * Otherwise the empty-logins panel is shown with its own fail hint and buttons.
     */
    final void showDirectLogin() {
        if (LoginOptionUtils.isUrsLoginOnly(config.mLoginOptions)) {
            Bundle parameters = new Bundle();
            parameters.putString("0", gameId);
            parameters.putLong("1", callbackId);
            parameters.putSerializable("2", config);
            Intent intent = MpayLoginActivity.getLaunchIntent(activity, "urs_direct_login", parameters);
            activity.startActivity(intent);
            if (!isActivityFinishing()) {
                new Handler().postDelayed(new FinishActivityRunnable(this), 100L);
            }
        } else {
            emptyLoginsLayout.setVisibility(View.VISIBLE);
            keptLoginsLayout.setVisibility(View.GONE);
            failTip = new com.netease.mpay.widget.FailReasonHint((TextView) activity.findViewById(R.id.netease_mpay__login_fail_reason), activity
                    .findViewById(R.id.netease_mpay__login_logo));

            activity.findViewById(R.id.netease_mpay__login_urs_login).setOnClickListener(new UrsLoginClickListener(this));
            if (!LoginOptionUtils.isGuestLoginDisabled(this.config.mLoginOptions)) {
                // show guest login button
                Button guestLogin = (Button) activity.findViewById(R.id.netease_mpay__login_guest_login);
                guestLogin.setVisibility(View.VISIBLE);
                guestLogin.setOnClickListener(new GuestLoginClickListener2(this));
            }
            // When Weibo login is allowed, this panel shows only the Weibo channel row and hides
            // the URS and guest rows.
            if (!LoginOptionUtils.isWeiboLoginDisabled(this.config.mLoginOptions)) {
                // show weibo login button
                setUrsChannelVisible(false);
                setGuestChannelVisible(false);
                setWeiboChannelVisible(true);
            }
        }
    }

    /**
     * The guest channel row is offered only when guest login is allowed and the store holds no
     * type-2 account. The last used account, matched by both name and type, is preselected. If it
     * is not in the list, the first account is used instead.
     */
    private void showAccountList() {
        emptyLoginsLayout.setVisibility(View.GONE);
        keptLoginsLayout.setVisibility(View.VISIBLE);
        failTip = new com.netease.mpay.widget.FailReasonHint((TextView) activity.findViewById(R
                .id.netease_mpay__login_channel_fail_reason), activity.findViewById(R.id
                .netease_mpay__login_channel_logo));

        activity.findViewById(R.id.netease_mpay__login_urs_channel).setOnClickListener(new UrsChannelClickListener(this));
        setUrsChannelVisible(true);
        if (LoginOptionUtils.isGuestLoginDisabled(this.config.mLoginOptions)) {
            setGuestChannelVisible(false);
        } else {
            setGuestChannelVisible(accountStore.getAccounts(2).size() <= 0);
        }

        if (LoginOptionUtils.isWeiboLoginDisabled(this.config.mLoginOptions)) {
            setWeiboChannelVisible(false);
        } else {
            setWeiboChannelVisible(true);
        }

        popupAnchor = (LinearLayout) activity.findViewById(R.id.netease_mpay__login_popup_list);
        popupAnchor.setOnClickListener(new UserListClickListener(this));
        selectAccount(findAccount(accountList.lastUserName, accountList.lastUserType));
        activity.findViewById(R.id.netease_mpay__login_login).setOnClickListener(new LoginButtonClickListener(this));
    }

    /**
     * The popup is built only when none is showing, with the anchor's width and an offset of 5 px
     * below it. The adapter and item listener are rebuilt on every call, so the rows always
     * reflect accountList as it is at that moment.
     */
    final void showUserListPopup() {
        if (activity.isFinishing()) {
            return;
        }
        if (userListPopup == null || !userListPopup.isShowing()) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = layoutInflater.inflate(R.layout.netease_mpay__login_popup_user_list, null);
            userListPopup = new PopupWindow(contentView, popupAnchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            userListPopup.setFocusable(true);
            userListPopup.setOutsideTouchable(false);
            userListPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.netease_mpay__login_selectable_background));
            userListPopup.showAsDropDown(popupAnchor, 0, 5);
        }
        userListView = (ListView) userListPopup.getContentView().findViewById(R.id.netease_mpay__login_list);
        AccountViewBinder binder = new AccountViewBinder(this);
        // No reference to the adapter is kept. It receives the list view and the binder that fills
        // each row through bindAccountView.
        new com.netease.mpay.widget.ListItemAdapter(activity, userListView, accountList.accounts, R.layout
                .netease_mpay__login_dropdown_item, binder);
        userListView.setOnItemClickListener(new UserItemClickListener(this));
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // Request codes 1 and 3 come from launchUrsLogin and launchActionBarLogin. Code 2 is
        // handled the same way, and results under any other code are ignored here.
        if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
            // result 0 carries the logged-in user, result 1 means the dialog was closed
            switch (resultCode) {
                case 0: {
                    // A result 0 with no data is ignored, and the screen stays open. When extra
                    // "5" is absent, the login type defaults to 1.
                    if (data != null) {
                        String deviceId = data.getStringExtra("0");
                        String userId = data.getStringExtra("1");
                        String token = data.getStringExtra("2");
                        String bindUserId = data.getStringExtra("3");
                        int loginType = data.getIntExtra("5", 1);
                        if (callback != null) {
                            callback.onLoginSuccess(new User(deviceId, userId, token, loginType, bindUserId));
                        }
                        // The child activity's result code becomes this activity's result.
                        activity.setResult(resultCode);
                        activity.finish();
                    }
                    break;
                }
                case 1: {
                    if (callback != null) {
                        callback.onDialogFinish();
                    }
                    activity.setResult(resultCode);
                    activity.finish();
                    break;
                }

                default:
                    break;
            }
        }
    }

    @Override
    public void handleConfigurationChanged(Configuration newConfig) {
        super.handleConfigurationChanged(newConfig);
        if (userListPopup != null && userListPopup.isShowing()) {
            userListPopup.dismiss();
        }
    }

    @Override
    public void handleCreate(Bundle savedInstanceState) {
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
    }

    /**
     * Fills one drop-down row. The type number is written into a text view so that
     * DeleteAccountClickListener and UserItemClickListener can read the name and type back and
     * find the account with findAccount. Each bind attaches a new delete listener.
     */
    void bindAccountView(View view, AccountInfo2 accountInfo) {
        ImageView inputTypeLogo = (ImageView) view.findViewById(R.id.netease_mpay__login_input_type_logo);
        TextView accountUserName = (TextView) view.findViewById(R.id.netease_mpay__login_username);
        TextView accountType = (TextView) view.findViewById(R.id.netease_mpay__login_type);
        ImageView deleteAccount = (ImageView) view.findViewById(R.id.netease_mpay__login_delete_icon);
        if (accountInfo.loginType == 1) {
            inputTypeLogo.setImageResource(R.drawable.netease_mpay__login_urs_editable_icon);
            accountType.setText(String.valueOf(1));
        } else if (accountInfo.loginType == 2) {
            inputTypeLogo.setImageResource(R.drawable.netease_mpay__login_guest_editable_icon);
            accountType.setText(String.valueOf(2));
        } else if (accountInfo.loginType == 3) {
            inputTypeLogo.setImageResource(R.drawable.netease_mpay__login_weibo_editable_icon);
            accountType.setText(String.valueOf(3));
        }
        accountUserName.setText(accountInfo.username);
        deleteAccount.setOnClickListener(new DeleteAccountClickListener(this));
    }

    @Override
    public void handlePostCreate(Bundle savedInstanceState) {
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
        super.handlePostCreate(savedInstanceState);

        Intent intent = activity.getIntent();
        callbackId = intent.getLongExtra("0", -1L);
        if (callbackId == -1L) {
            callback = null;
        } else {
            // An id that maps to nothing leaves callback null, which also ends the activity below.
            callback = (AuthenticationCallback) MpayApi.sAuthenticationCallbacks.get(callbackId);
        }
        gameId = intent.getStringExtra("1");
        if (callback == null || gameId == null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else {
        	config = (MpayConfig) intent.getSerializableExtra("2");
        	if (config == null) {
        	    config = new MpayConfig();
            }
            activity.setRequestedOrientation(LoginOptionUtils.mapOrientation(config.mScreenOrientation));
            if (LoginOptionUtils.isGuestLoginDisabled(this.config.mLoginOptions)) {
                activity.setContentView(R.layout.netease_mpay__login_login_exclude_guest);
            } else if (LoginOptionUtils.isWeiboLoginDisabled(this.config.mLoginOptions)) {
                activity.setContentView(R.layout.netease_mpay__login_login_exclude_oauth);
            } else {
                activity.setContentView(R.layout.netease_mpay__login_login);
            }
            bindViews();
        }
    }

    @Override
    public void handleResume() {
        loadLoginState();
        super.handleResume();
    }

    @Override
    public void handleDestroy() {
        long callbackId = activity.getIntent().getLongExtra("0", -1L);
        if (MpayApi.sAuthenticationCallbacks != null) {
            MpayApi.sAuthenticationCallbacks.remove(callbackId);
        }
        super.handleDestroy();
    }

    @Override
    public boolean consumeBackPress() {
        if (callback != null) {
            callback.onDialogFinish();
        }
        activity.setResult(1);
        return super.consumeBackPress();
    }

    /**
     * Find account in accountList by userName and username type.
     */
    AccountInfo2 findAccount(String userName, int usernameType) {
        // Returns the first match in list order, or null when none matches. Because equals is
        // called on each stored name, a null userName never matches.
        AccountInfo2 found = null;
        for (AccountInfo2 accountInfo : accountList.accounts) {
            if (accountInfo.username.equals(userName) && accountInfo.loginType == usernameType) {
                found = accountInfo;
                break;
            }
        }

        return found;
    }
}
