/*
 * Shared setup for the payment tests. setUp keeps a guest. selector starts a payment through
 * MpayApi and opens the selector screen. channel waits for the server's channel list, clicks a
 * channel and opens its screen, saving the intent and request code. report returns a child's
 * result to the selector and hands back the codes the PaymentCallback has collected. tearDown puts
 * back the static payment settings that tests change, so one test's values don't reach the next.
 */
package com.netease.mpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.android.app.encrypt.Rsa;
import com.alipay.android.app.pay.PayTask;
import com.unionpay.UPPayAssistEx;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the payment tests: a guest logged in through the SDK's client, the channel selector for
 * order "o1" of game "g1", the codes its PaymentCallback receives, and the commands of the pages.
 */
abstract class PayTestBase extends SdkTestSupport {
    /**
     * The kept guest whose id and token every payment is started with.
     */
    AccountInfo2 user;
    ActivityController<MpayActivity> selector;
    /**
     * Set by channel: the intent and request code the selector used for the channel screen, which
     * report and reopened pages rely on.
     */
    Intent launched;
    int launchedCode;
    /**
     * Codes onFinish has received, in order; report turns them into a string such as "[0]".
     */
    final List<Integer> codes = new ArrayList<Integer>();

    @Override
    public void setUp() throws Exception {
        super.setUp();
        user = keptAccount(game, null);
    }

    @Override
    public void tearDown() throws Exception {
        // These settings are static, so each is reset after every test.
        PayTask.setSuccessUrl(null);
        UPPayAssistEx.setPayResult("cancel");
        Rsa.setPublicKey(null);
        ServerConfig.errorIdTokenUrl = "";
        super.tearDown();
    }

    /**
     * Opens the selector through MpayApi.startPayment.
     */
    MpayActivity selector(String orderId, String amount, int hidden) throws Exception {
        // startPayment is called with the app context game, so the selector is the next activity
        // game started for result.
        api(game, null).startPayment(user.userId, user.token, orderId, "http://pay.example/web", "gold",
                "100 gold", amount, hidden, new PaymentCallback() {
                    public void onFinish(int code) {
                        codes.add(code);
                    }
                });
        selector = open(shadowOf(game).getNextStartedActivityForResult().intent);
        return selector.get();
    }

    /**
     * Starts a screen as Android does: one that finishes while being created is not resumed.
     */
    static ActivityController<MpayActivity> open(Intent intent) {
        ActivityController<MpayActivity> screen = Robolectric.buildActivity(MpayActivity.class, intent).create();
        // Only a screen still running after create is taken through start, postCreate, resume and
        // visible; one that finished in onCreate is returned as it is.
        return screen.get().isFinishing() ? screen : screen.start().postCreate(null).resume().visible();
    }

    /**
     * Opens the selector for 25.00, clicks a channel once the server's list is shown and returns
     * the channel's screen.
     */
    ActivityController<MpayActivity> channel(int button) throws Exception {
        final Activity host = selector("o1", "25", 0);
        final TextView balance = host.findViewById(R.id.netease_mpay__ecard_balance_or_reason);
        // The balance or reason text is filled once the server's answer is shown, and only then is
        // a channel clicked.
        waitUntil(() -> balance.length() > 0);
        host.findViewById(button).performClick();
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        launched = next.intent;
        launchedCode = next.requestCode;
        return open(launched);
    }

    /**
     * Hands a finished screen's result to the selector; returns the codes the callback received.
     * (ShadowActivity.receiveResult would find another request code: it tells the hosts' intents
     * apart by component only.)
     */
    String report(Activity child) {
        // Calls onActivityResult directly with the saved request code, then drains posted work so
        // the callback's codes are in.
        selector.get().onActivityResult(launchedCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
        return codes.toString();
    }

    /**
     * The mpayjs:// command a page of the server stand-in sends.
     */
    static String command(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The "\\A" delimiter matches only at the start of input, so next() reads the whole
            // page; the first location.href target is returned, or null if none.
            Matcher m = Pattern.compile("location.href=\"([^\"]*)\"").matcher(in.useDelimiter("\\A").next());
            return m.find() ? m.group(1) : null;
        }
    }
}
