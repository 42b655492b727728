/*
 * Runs one scripted session in order: start, guest login, account centre, then payment. Each step
 * polls the shared RecordingCallback, and the payment reuses the user id and token the login left
 * in it. It keeps its own game activity and callback and calls SdkTestSupport's static helpers
 * without extending it, so no per-test setup or teardown runs.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's SDK example: a game activity calls MpayApi against the server stand-in and drives
 * the SDK's screens as a user would, printing what each call gives. The README's command runs
 * main; no surefire include matches this name, so `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    FragmentActivity game;
    MpayApi api;
    SdkTestSupport.RecordingCallback callback = new SdkTestSupport.RecordingCallback();

    public static void main(String[] args) {
        // Exits with 0 when the run succeeded, 1 otherwise.
        JUnitCore.main(SdkExample.class.getName());
    }

    @Test
    public void run() throws Exception {
        // The order matters: pay reads callback.user, which logInAsGuest sets.
        start();
        logInAsGuest();
        openAccountCentre();
        pay();
    }

    /**
     * Starts the server stand-in (ServerConfig.baseUrl points at it) and makes the MpayApi of game
     * "g1" on the game's activity.
     */
    void start() throws Exception {
        SdkTestSupport.startServer();
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        api = SdkTestSupport.api(game, new MpayConfig());
    }

    /**
     * Logs in: the login chooser opens, the user taps the guest button and confirms the dialog.
     */
    void logInAsGuest() throws Exception {
        api.startLogin(callback, null);
        Activity chooser = SdkTestSupport.next(game, MpayLoginActivity.class);
        chooser.findViewById(R.id.netease_mpay__login_guest_login).performClick();
        SdkTestSupport.click(DialogInterface.BUTTON_POSITIVE);
        // The login answers through the main looper, so the callback is polled.
        SdkTestSupport.waitUntil(() -> callback.user != null);
        User user = callback.user;
        System.out.println("logged in: deviceId=" + user.deviceId + " userId=" + user.userId + " token=" + user.token
                + " loginType=" + user.loginType + " bindUserId=" + user.bindUserId);
    }

    /**
     * Opens the account centre for the logged-in guest, prints the name it shows, then closes it
     * with the cancel button: the callback hears that the dialog ended.
     */
    void openAccountCentre() throws Exception {
        api.startManagement(callback);
        Activity centre = SdkTestSupport.next(game, MpayLoginActivity.class);
        System.out.println("account centre shows: " + SdkTestSupport.text(centre, R.id.netease_mpay__login_urs));
        centre.findViewById(R.id.netease_mpay__login_cancel_login).performClick();
        SdkTestSupport.waitUntil(() -> callback.finished);
        System.out.println("account centre closed: onDialogFinish");
    }

    /**
     * Opens the payment screen for order "o1" and pays with Alipay, whose stand-in answers
     * cancelled; prints the code the PaymentCallback receives.
     */
    void pay() throws Exception {
        // A one-element array lets the lambda store the code; -1 means none yet, since the wait
        // below looks for 0 or more.
        final int[] code = {-1};
        api.startPayment(callback.user.userId, callback.user.token, "o1", ServerConfig.baseUrl + "/games/g1/pay.html",
                "gold", "100 gold", "6", 0, c -> code[0] = c);
        MpayActivity selector = SdkTestSupport.next(game, MpayActivity.class);
        selector.findViewById(R.id.netease_mpay__alipay).performClick();
        MpayActivity alipay = SdkTestSupport.next(selector, MpayActivity.class);
        SdkTestSupport.waitUntil(alipay::isFinishing);
        // Robolectric does not deliver the Alipay screen's result to the selector, so it is handed
        // over by hand before the callback can fire.
        SdkTestSupport.answer(selector, alipay);
        SdkTestSupport.waitUntil(() -> code[0] >= 0);
        System.out.println("payment finished: PaymentCallback.onFinish(" + code[0] + ")");
    }
}
