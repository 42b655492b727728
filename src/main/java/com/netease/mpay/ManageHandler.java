/*
 * Drives the account management screen for the last remembered, logged-in account.
 * handlePostCreate reads a callback id, a game id and a config from the launching intent, and
 * closes with result 0 when a prerequisite is missing. It then picks a layout with or without a
 * tool list, depending on whether any tool is enabled. Tool rows for forum, points and invites are
 * built from the profile and config, and each row gets its click listener in bindToolView through
 * ToolItemListener. Results of screens started from here return through handleActivityResult,
 * which finishes, reports a guest bind or shows a token-expired dialog.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ManageHandler extends LoginHandler {

    private TextView usernameView;
    com.netease.mpay.widget.FailReasonHint failHelper;
    Session session;
    AccountInfo2 account;
    Resources resources;
    GameApiClient gameApiClient;
    /**
     * After handlePostCreate passes its checks this is never null; when the intent carries no
     * config, a new MpayConfig is used.
     */
    MpayConfig config;
    String gameId;
    /**
     * Looked up by the intent's long extra "0" and may be null, so finishWithResult,
     * handleGuestBind and consumeBackPress each check it.
     */
    AuthenticationCallback callback;
    AccountStore accountStore;
    /**
     * Built from the config's forum URL and title; its url feeds the enable checks in buildTools
     * and isAnyEnabled.
     */
    private AccountCredential forumCredential;
    static boolean sRestored = false;

    /**
     * True while a VipInfoTask runs, so a second tap on the points tool starts no other.
     */
    static boolean vipInfoLoading = false;

    public ManageHandler(FragmentActivity activity) {
        super(activity);
    }

    /**
     * The adapter is not kept in a field; each row is bound through ToolItemListener, which calls
     * bindToolView.
     */
    private void setupToolList(ListView list, ArrayList<ResultHolder> tools) {
        ToolItemListener listener = new ToolItemListener(this);
        new com.netease.mpay.widget.ListItemAdapter(activity, list, tools,
                R.layout.netease_mpay__login_tool_item, listener);
    }

    /**
     * Tells the callback the dialog ended before setting the result and finishing, as
     * consumeBackPress also does.
     */
    private void finishWithResult(int result) {
        if (callback != null) {
            callback.onDialogFinish();
        }
        activity.setResult(result);
        activity.finish();
    }

    /**
     * Extras "0" to "3" are device id, user id, token and bind user id, reported as a user of type
     * 1. With null data nothing happens and the activity stays open.
     */
    private void handleGuestBind(Intent data, int result) {
        if (data != null) {
            String deviceId = data.getStringExtra("0");
            String userId = data.getStringExtra("1");
            String token = data.getStringExtra("2");
            String bindUserId = data.getStringExtra("3");
            if (callback != null) {
                callback.onGuestBindSuccess(new User(deviceId, userId, token,
                        1, bindUserId));
            }
            activity.setResult(result);
            activity.finish();
        }
    }

    private void showView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * holder.toolType 0 is forum, 1 is points and 2 is invites. Any other type leaves the row's
     * logo, title and click listener untouched.
     */
    void bindToolView(View view, ResultHolder holder) {
        ImageView logo = (ImageView) view.findViewById(R.id.netease_mpay__login_tool_logo);
        TextView title = (TextView) view.findViewById(R.id.netease_mpay__login_tool_title);
        if (holder.toolType == 0) {
            logo.setImageResource(R.drawable.netease_mpay__login_tool_icon_forum);
            title.setText(activity.getResources().getString(R.string.netease_mpay__login_tool_forum_title));
            view.setOnClickListener(new ForumClickListener(this, holder));
        } else if (holder.toolType == 1) {
            logo.setImageResource(R.drawable.netease_mpay__login_tool_icon_points);
            title.setText(activity.getResources().getString(R.string.netease_mpay__login_tool_points_title));
            view.setOnClickListener(new GamePointsClickListener(this));
        } else if (holder.toolType == 2) {
            logo.setImageResource(R.drawable.netease_mpay__login_tool_icon_invites);
            title.setText(activity.getResources().getString(R.string.netease_mpay__login_tool_invites_title));
            view.setOnClickListener(new InvitesClickListener(this));
        }
    }

    /**
     * Changes visibility only when the view is visible. GONE means the hidden panel takes no
     * layout space, which lets the urs and guest panels share one spot.
     */
    private void hideView(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Used when loginType is not 2: shows the urs panel, fills the full tool list and wires the
     * logout button.
     */
    private void bindUrsLayout() {
        RelativeLayout urs = (RelativeLayout) activity.findViewById(R.id.netease_mpay__login_managment_urs);
        LinearLayout guest = (LinearLayout) activity.findViewById(R.id.netease_mpay__login_managment_guest);
        hideView(guest);
        showView(urs);

        ListView list = (ListView) activity.findViewById(R.id.netease_mpay__login_tool_list);
        setupToolList(list, buildTools());
        Button logout = (Button) activity.findViewById(R.id.netease_mpay__login_logout);
        logout.setOnClickListener(new LogoutClickListener(this));
    }

    /**
     * Rows come in the order forum, points, invites, and each is added only when LoginOptionUtils
     * allows it for the login type and profile. Invites is also dropped for login type 2, so a
     * type-2 account with all three enabled gets two rows.
     */
    private ArrayList<ResultHolder> buildTools() {
        ProfileRecord profile = accountStore.getProfile();
        ArrayList<ResultHolder> list = new ArrayList<>();
        if (LoginOptionUtils.isForumEnabled(account.loginType, forumCredential.url, profile)) {
            list.add(new ResultHolder(this, forumCredential));
        }
        if (LoginOptionUtils.isPointsEnabled(account.loginType, config.mGamePointsEnabled, profile)) {
            list.add(new ResultHolder(this, 1));
        }
        if (LoginOptionUtils.isInvitesEnabled(account.loginType, config.mGameInvitesEnabled, profile)) {
            if (account.loginType != 2) {
                list.add(new ResultHolder(this, 2));
            }
        }
        return list;
    }

    /**
     * Used when loginType is 2: shows the guest panel with the limited tool list. The bind button
     * is shown and wired only for type 2, and hidden otherwise.
     */
    private void bindGuestLayout() {
        RelativeLayout urs = (RelativeLayout) activity.findViewById(R.id.netease_mpay__login_managment_urs);
        LinearLayout guest = (LinearLayout) activity.findViewById(R.id.netease_mpay__login_managment_guest);
        hideView(urs);
        showView(guest);

        ListView list = (ListView) activity.findViewById(R.id.netease_mpay__login_limited_tool_list);
        setupToolList(list, buildTools());

        Button bindLogin = (Button) activity.findViewById(R.id.netease_mpay__login_bind);
        if (account.loginType == 2) {
            bindLogin.setVisibility(View.VISIBLE);
            bindLogin.setOnClickListener(new BindLoginClickListener(this));
        } else {
            bindLogin.setVisibility(View.GONE);
        }
        TextView logout = (TextView) activity.findViewById(R.id.netease_mpay__login_guest_logout);
        logout.setOnClickListener(new LogoutClickListener(this));
    }

    /**
     * Posts FinishRunnable 100 ms later on a Handler bound to the calling thread's looper; nothing
     * is posted if the activity is already finishing.
     */
    final void scheduleFinish() {
        if (!isActivityFinishing()) {
            Handler handler = new Handler();
            handler.postDelayed(new FinishRunnable(this), 100);
        }
    }

    /**
     * The alert shows the token-expired message, and LogoutDialogListener handles its button.
     */
    final void showTokenExpiredDialog() {
        com.netease.mpay.widget.MessageDialogHelper dialogHelper = new com.netease.mpay.widget.MessageDialogHelper(activity);
        dialogHelper.showAlertDialog(resources.getString(R.string.netease_mpay__login_login_failed_token_expired), "重新登录", new LogoutDialogListener(this));
    }


    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 2, 4 and 5 share handling. Result 1 finishes with that result, 0 reports a
        // guest bind from the returned data, 3 shows the token-expired dialog, and any other
        // result does nothing here. Code 1 finishes with whatever result came back. Every path
        // still reaches the superclass handler.
        switch (requestCode) {
            case 2:
            case 4:
            case 5:
                if (resultCode == 1) {
                    finishWithResult(resultCode);
                } else if (resultCode == 0) {
                    handleGuestBind(data, resultCode);
                } else if (resultCode == 3) {
                    showTokenExpiredDialog();
                }
                break;
            case 1:
                activity.setResult(resultCode);
                activity.finish();
                break;
        }
        super.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleCreate(Bundle savedInstanceState) {
        // Only the theme is set here; views and state are set up in handlePostCreate.
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
    }

    @Override
    public void handlePostCreate(Bundle savedInstanceState) {
        super.handlePostCreate(savedInstanceState);
        Intent i = activity.getIntent();
        // -1 marks an absent id and leaves callback null, which closes the screen below.
        long callbackId = i.getLongExtra("0", -1L);
        if (callbackId == -1L) {
            callback = null;
        } else {
            callback = (AuthenticationCallback) MpayApi.sAuthenticationCallbacks.get(callbackId);
        }
        gameId = i.getStringExtra("1");
        // Missing callback or gameId closes the screen at once with result 0, before any view is
        // built.
        if (callback == null || gameId == null) {
            activity.setResult(0);
            activity.finish();
            return;
        }

        config = (MpayConfig) i.getSerializableExtra("2");
        if (config == null) {
            config = new MpayConfig();
        }

        forumCredential = new AccountCredential(this, config.mForumUrl, config.mForumTitle);

        // The session, last account and profile all come from this store, and buildTools reads the
        // profile again each time it runs.
        accountStore = new AccountStore(activity);

        session = accountStore.getSession();
        account = accountStore.getLastAccount();
        // Only a last account that is both logged in and remembered reaches the screen; otherwise
        // it closes with result 0, as with a missing callback.
        if (account == null || !account.loggedIn || !account.remembered) {
            activity.setResult(0);
            activity.finish();
            return;
        }

        gameApiClient = new GameApiClient(activity, gameId);

        resources = activity.getResources();

        // When no tool is enabled, a layout without a tool list is used, and failHelper is then
        // never created and stays null.
        if (!LoginOptionUtils.isAnyEnabled(account.loginType, forumCredential.url,
                config.mGamePointsEnabled, config.mGameInvitesEnabled,
                accountStore.getProfile())) {
            activity.setContentView(R.layout.netease_mpay__login_management_exclude_tools);
            usernameView = (TextView) activity.findViewById(R.id.netease_mpay__login_urs);
            usernameView.setText(activity.getResources().getString(R.string.netease_mpay__login_manage_current_login) + account.username);
            Button logout = (Button) activity.findViewById(R.id.netease_mpay__login_logout);
            LinearLayout guest = (LinearLayout) activity.findViewById(R.id.neteaes_mpay__login_guest);
            // Login type 2 hides the logout button and shows the guest panel with bind and
            // guest-logout actions.
            if (account.loginType == 2) {
                logout.setVisibility(View.GONE);
                guest.setVisibility(View.VISIBLE);
                activity.findViewById(R.id.netease_mpay__login_bind).setOnClickListener(new BindLoginClickListener(this));
                activity.findViewById(R.id.netease_mpay__login_guest_logout).setOnClickListener(new LogoutClickListener(this));
            } else {
                guest.setVisibility(View.GONE);
                logout.setVisibility(View.VISIBLE);
                logout.setOnClickListener(new LogoutClickListener(this));
            }
        } else {
            activity.setContentView(R.layout.netease_mpay__login_management);

            failHelper = new com.netease.mpay.widget.FailReasonHint(
                    (TextView) activity.findViewById(R.id.netease_mpay__login_fail_reason),
                    activity.findViewById(R.id.netease_mpay__login_user_info));

            usernameView = (TextView) activity.findViewById(R.id.netease_mpay__login_username);
            usernameView.setText(account.username);

            // Type 2 gets the guest panel; every other type gets the urs panel.
            if (account.loginType != 2) {
                bindUrsLayout();
            } else {
                bindGuestLayout();
            }
        }

        // Both layouts must contain this cancel button, because it is looked up after either
        // branch.
        activity.findViewById(R.id.netease_mpay__login_cancel_login).setOnClickListener(new CancelClickListener(this));
        activity.setRequestedOrientation(LoginOptionUtils.mapOrientation(config.mScreenOrientation));
    }

    @Override
    public boolean consumeBackPress() {
        // The callback is notified before the superclass decides whether the press is consumed.
        if (callback != null) {
            callback.onDialogFinish();
        }
        return super.consumeBackPress();
    }
}
