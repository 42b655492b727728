/*
 * Callbacks cannot be put in an Intent, so they are kept in static CallbackRegistry objects and
 * only a numeric id goes into the extras; the started screen looks the callback up by that id. A
 * static counter gives every registration a new id for the life of the process. Creating an
 * MpayApi also starts UserInfoFetchTask for the game.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.netease.mpay.widget.CallbackRegistry;

/**
 * The SDK's entry point. Each call registers the caller's callback under a new id, wrapped so that
 * its answers arrive on the thread that made this MpayApi (a thread with a Looper), and starts the
 * screen with that id in extra "0", the game id in "1" and the config in "2".
 */
public class MpayApi {

    /**
     * Static, so a callback registered here stays reachable from the started activity in the same
     * process.
     */
    public static CallbackRegistry sAuthenticationCallbacks = new CallbackRegistry();

    public static CallbackRegistry sBackgroundAuthenticationCallbacks = new CallbackRegistry();

    /**
     * Incremented before use, so ids start at 1 and 0 is never handed out.
     */
    private static long sLastCallbackId = 0;

    Activity activity;
    AuthenticationCallback loginCallback;
    private String gameId;
    private MpayConfig config;
    /**
     * new Handler() binds to the current thread's Looper when constructed, so building an MpayApi
     * on a thread without one throws here.
     */
    private Handler handler = new Handler();

    public MpayApi(Activity activity, String gameId, MpayConfig config) {
        this.activity = activity;
        this.gameId = gameId;
        this.config = config;
        // Started once per MpayApi; nothing waits for its result here.
        new UserInfoFetchTask(activity, gameId).execute();
    }

    private static long register(CallbackRegistry registry, Object callback) {
        // The pre-increment stores and returns the same new value.
        registry.put(++sLastCallbackId, callback);
        return sLastCallbackId;
    }

    private static Bundle loginExtras(long callbackId, String gameId, MpayConfig config) {
        Bundle extras = new Bundle();
        extras.putLong("0", callbackId);
        extras.putString("1", gameId);
        extras.putSerializable("2", config);
        return extras;
    }

    /**
     * Logs in. The last used account, while logged in with a token, logs in with that token and
     * LoginResultListener answers; otherwise the login chooser opens.
     */
    public void startLogin(AuthenticationCallback callback, Integer requestCode) {
        // A callback that is already a HandlerAuthCallback is kept as is, so its answers are not
        // posted twice.
        loginCallback = callback instanceof HandlerAuthCallback ? callback : new HandlerAuthCallback(this, handler, callback);
        AccountStore store = new AccountStore(activity);
        Session session = store.getSession();
        AccountInfo2 account = store.getLastAccount();
        // All four conditions must hold; for example, an account whose token was cleared by
        // clearToken has loggedIn false and a null token, so it goes to the chooser.
        if (session != null && account != null && account.loggedIn && account.token != null) {
            // LoginResultListener receives the account, session, store and request code to act on
            // the outcome of this token login.
            new LoginTask(activity, gameId, session.deviceId, session.key, account.username, account.loginType,
                    account.token, false, new LoginResultListener(this, account, session, store, requestCode)).execute();
        } else {
            startAuthenticationActivty(activity, gameId, config, loginCallback, requestCode);
        }
    }

    /**
     * Opens the login chooser (LoginPresenter). The callback must already deliver on the caller's
     * thread. With a request code the chooser is started for a result.
     */
    public static void startAuthenticationActivty(Activity activity, String gameId, MpayConfig config,
                                                  AuthenticationCallback callback, Integer requestCode) {
        Intent intent = MpayLoginActivity.getLaunchIntent(activity, "login",
                loginExtras(register(sAuthenticationCallbacks, callback), gameId, config));
        // Without a request code the opener gets no activity result, only the callback.
        if (requestCode == null) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Logs in without the chooser (AuthLauncher): loginType "1" through the Weibo page, "2"
     * through the URS page.
     */
    public void startBackgroundLogin(String loginType, BackgroundAuthenticationCallback callback) {
        // The type is "background_login" followed by the loginType text, for example
        // "background_login2" for URS.
        activity.startActivity(MpayLoginActivity.getLaunchIntent(activity, "background_login" + loginType,
                loginExtras(register(sBackgroundAuthenticationCallbacks, new HandlerLoginCallback(this, handler, callback)), gameId, config)));
    }

    public void startManagement(AuthenticationCallback callback) {
        // Unlike startLogin, the callback is always wrapped, even if it is already a
        // HandlerAuthCallback.
        activity.startActivity(MpayLoginActivity.getLaunchIntent(activity, "manage",
                loginExtras(register(sAuthenticationCallbacks, new HandlerAuthCallback(this, handler, callback)), gameId, config)));
    }

    /**
     * Opens the payment channel selector (ChannelSelectorActivity). hiddenChannels hides channels
     * by bit: 1 epay, 2 ecard, 4 mcard, 8 uppay, 16 alipay. The selector names its extras otherwise
     * ("2" gameId holds the user id, "4" orderId the token, "5" payToken the game id, "9" appId the
     * order id, "10" appKey the web pay URL), and hands them on to the channel screens.
     */
    public void startPayment(String userId, String token, String orderId, String payUrl, String title,
                             String description, String amount, int hiddenChannels, PaymentCallback callback) {
        Bundle extras = new Bundle();
        // Payment callbacks go in the selector's own registry; they take their ids from the same
        // counter but are kept in a separate map.
        extras.putLong("0", register(ChannelSelectorActivity.callbackRegistry, new HandlerPaymentCallback(this, handler, callback)));
        extras.putString("2", userId);
        extras.putString("4", token);
        extras.putString("5", gameId);
        extras.putString("6", title);
        extras.putString("7", description);
        extras.putString("8", amount);
        extras.putString("9", orderId);
        extras.putString("10", payUrl);
        // Example: 4 | 16 = 20 hides the mcard and alipay channels.
        extras.putInt("11", hiddenChannels);
        extras.putSerializable("12", config);
        activity.startActivity(MpayActivity.getLaunchIntent(activity, "channel_selector", extras));
    }
}
