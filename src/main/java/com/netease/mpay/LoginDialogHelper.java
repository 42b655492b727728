/*
 * Asks the user whether to log in as a guest through a confirm dialog whose message depends on
 * whether external storage is mounted. The guest button starts a LoginTask through
 * GuestLoginClickListener. The other button goes to OtherLoginClickListener, which opens
 * authentication unless fromLogin is set. Both listeners read this helper's package-private fields
 * when a button is pressed.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.res.Resources;

import com.netease.mpay.widget.MessageDialogHelper;

public class LoginDialogHelper {
    private MessageDialogHelper dialog;
    private Resources resources;
    public LoginDialogHelper(Activity activity, String gameId, MpayConfig mpayConfig, AuthenticationCallback callback, 
        LoginListener listener, boolean fromLogin, Integer requestCode) {
        this.activity = activity;
        this.gameId = gameId;
        this.mpayConfig = mpayConfig;
        this.callback = callback;
        this.listener = listener;
        this.fromLogin = fromLogin;
        this.requestCode = requestCode;
        resources = this.activity.getResources();
        dialog = new MessageDialogHelper(this.activity);
    }

    private void showConfirmDialog(String guestLoginConfirm) {

        dialog.showConfirmDialog(guestLoginConfirm, 
            resources.getString(R.string.netease_mpay__login_guest_login), new GuestLoginClickListener(this), 
            resources.getString(R.string.netease_mpay__login_other_login), new OtherLoginClickListener(this), true);
    }

    public void start() {
        // LoginTask keeps the guest token in its file cache only while storage is mounted, so a
        // different message is shown without it.
        if (!PreferenceFileStore.isExternalStorageMounted()) {
            showConfirmDialog(this.resources.getString(R.string.netease_mpay__login_guest_login_no_sdcard_confirm));
        }
        else {
            showConfirmDialog(this.resources.getString(R.string.netease_mpay__login_guest_login_confirm));
        }
    }

    Activity activity;
    String gameId;
    AuthenticationCallback callback;
    boolean fromLogin;
    Integer requestCode;
    MpayConfig mpayConfig;
    LoginListener listener;
}
