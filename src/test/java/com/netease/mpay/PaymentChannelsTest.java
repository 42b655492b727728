/*
 * Tests the payment channel selector and its mobile card, UnionPay and Alipay screens under
 * Robolectric, using the server and helpers inherited from PayTestBase. Each test opens a selector
 * or channel screen and drives it with clicks, hand-delivered activity results or WebView
 * callbacks. It then asserts the result code the screen finishes with, or the message of the
 * dialog it shows. Failure paths stop the server and later start it again, reassigning
 * ServerConfig.baseUrl before a retry. The codes list is compared only after the main looper has
 * been idled.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.android.app.encrypt.Rsa;
import com.alipay.android.app.pay.PayTask;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The channel selector, mobile card, UnionPay and Alipay.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentChannelsTest extends PayTestBase {

    @Test
    public void selectorShowsTheChannelsAndLaunchesTheFirstClicked() throws Exception {
        // With Alipay switched off on the server, its row must still show, masked, unclickable and
        // carrying the server's reason.
        server.setPayMethodEnabled("alipay", false);
        // The last figure, 80, is what the e-card row shows as its balance.
        server.setUserPoints(user.userId, 0, 0, 80);
        final MpayActivity host = selector("o1", "25", 8);
        // The mask is set asynchronously, so the main looper is polled until it shows before
        // anything else is asserted.
        waitUntil(() -> host.findViewById(R.id.netease_mpay__alipay_mask).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, host.findViewById(R.id.netease_mpay__uppay_channel).getVisibility());
        assertFalse(host.findViewById(R.id.netease_mpay__alipay).isClickable());
        assertEquals("alipay is not available now", text(host, R.id.netease_mpay__alipay_disabled_reason));
        assertEquals("Balance: 80", text(host, R.id.netease_mpay__ecard_balance_or_reason));
        // Two channels are clicked back to back; only the first may start a screen, as the null
        // check on a second started activity proves.
        host.findViewById(R.id.netease_mpay__mcard).performClick();
        host.findViewById(R.id.netease_mpay__epay).performClick();
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        assertEquals(3, next.requestCode);
        assertEquals("pay_loader", next.intent.getStringExtra("type"));
        assertEquals("mcard", next.intent.getStringExtra("5"));
        // The mobile card loader gets request code 3, the channel name in extra "5" and the card
        // amounts in the UserRecords of extra "11".
        assertEquals(Arrays.asList(10, 20, 30, 50, 100, 300, 500), ((UserRecords) next.intent.getSerializableExtra("11")).selectAmounts);
    }

    @Test
    public void selectorRefusesAnOrderWithoutCallbackAmountOrId() throws Exception {
        // Each order is invalid in one way: amount zero, no amount, a non-numeric amount or no id;
        // each selector finishes at once with 2.
        for (String[] order : new String[][] {{"o1", "0"}, {"o1", null}, {"o1", "six"}, {null, "6"}}) {
            assertEquals(2, shadowOf(selector(order[0], order[1], 0)).getResultCode());
        }
        // A selector with no callback also finishes with 2, yet only four entries reach codes, one
        // per selector of the loop.
        Activity noCallback = open(MpayActivity.getLaunchIntent(game, "channel_selector", null)).get();
        assertEquals(2, shadowOf(noCallback).getResultCode());
        ShadowLooper.idleMainLooper();
        assertEquals("[1, 1, 1, 1]", codes.toString());
    }

    @Test
    public void selectorReportsEachChannelResult() throws Exception {
        // {channel result, state, selector result}; state 3 only notifies
        int[][] cases = {{1, 2, 1}, {2, 2, 2}, {3, 2, 3}, {6, 2, 4}, {2, 3, 0}, {0, -1, 3}};
        // Each case clicks Alipay and hands the channel's answer straight to onActivityResult with
        // the request code the click used; a negative state sends no data intent. For example {6,
        // 2, 4}: result 6 with state 2 ends the selector with 4, while {2, 3, 0} shows that state
        // 3 turns result 2 into 0.
        for (int[] c : cases) {
            MpayActivity host = selector("o1", "6", 0);
            host.findViewById(R.id.netease_mpay__alipay).performClick();
            host.onActivityResult(shadowOf(host).getNextStartedActivityForResult().requestCode, c[0],
                    c[1] < 0 ? null : new Intent().putExtra("state", c[1]));
            assertEquals(c[2], shadowOf(host).getResultCode());
            assertTrue(host.isFinishing());
        }
        Activity host = selector("o1", "6", 0);
        host.onBackPressed();
        assertEquals(5, shadowOf(host).getResultCode());
        ShadowLooper.idleMainLooper();
        // One entry per selector in order: the six cases, then the back press that ended with 5.
        assertEquals("[0, 1, 2, 3, 1, 2, 4]", codes.toString());
    }

    @Test
    public void mobileCardPaysWithTheLastCard() throws Exception {
        // A saved card of denomination 30 pre-fills the form: its number fills the first field and
        // the chosen-amount title shows.
        CardInfo last = new CardInfo();
        last.denomination = "30";
        last.cardNumber = "12345678901234567";
        last.password = "123456789012345678";
        new AccountStore(game).saveCardInfo(last);
        server.setPaid(true);
        final Activity mcard = open(shadowOf(channel(R.id.netease_mpay__mcard).get()).getNextStartedActivity()).get();
        assertEquals("12345678901234567", text(mcard, R.id.netease_mpay__mcard_card_num1));
        assertEquals(View.VISIBLE, mcard.findViewById(R.id.netease_mpay__mcard_selector_chosen_title).getVisibility());
        GridView grid = mcard.findViewById(R.id.netease_mpay__mcard_selector_options);
        // The cell at position 1 renders its disabled look, with the selectable option gone.
        View twenty = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, twenty.findViewById(R.id.netease_mpay__mcard_selector_option_disable).getVisibility());
        assertEquals(View.GONE, twenty.findViewById(R.id.netease_mpay__mcard_selector_option).getVisibility());
        // a recycled cell shows its new amount
        View thirty = grid.getAdapter().getView(2, twenty, grid);
        assertEquals(View.VISIBLE, thirty.findViewById(R.id.netease_mpay__mcard_selector_option).getVisibility());
        assertEquals("30", ((TextView) thirty.findViewById(R.id.netease_mpay__mcard_selector_option_value)).getText().toString());
        ((EditText) mcard.findViewById(R.id.netease_mpay__mcard_card_num1)).setText("123456789012345");
        ((EditText) mcard.findViewById(R.id.netease_mpay__mcard_card_num2)).setText("1234567890123456789");
        mcard.findViewById(R.id.netease_mpay__mcard_pay).performClick();
        waitUntil(mcard::isFinishing);
        // With the server accepting the payment, the screen ends with 5 and the stored card is the
        // one just typed, not the pre-filled one.
        assertEquals(5, shadowOf(mcard).getResultCode());
        assertEquals("123456789012345", new AccountStore(game).readCardInfo().cardNumber);
    }

    @Test
    public void mobileCardChecksTheFormAndStaysOnRetryableErrors() throws Exception {
        Activity mcard = open(shadowOf(channel(R.id.netease_mpay__mcard).get()).getNextStartedActivity()).get();
        View pay = mcard.findViewById(R.id.netease_mpay__mcard_pay);
        EditText number = mcard.findViewById(R.id.netease_mpay__mcard_card_num1);
        EditText password = mcard.findViewById(R.id.netease_mpay__mcard_card_num2);
        pay.performClick();
        assertEquals(mcard.getString(R.string.netease_mpay__mcard_err_empty_denomination), message());
        GridView grid = mcard.findViewById(R.id.netease_mpay__mcard_selector_options);
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.netease_mpay__mcard_selector_option).performClick();
        // Each row holds a number, a password and the name of the expected error string; the last
        // row is valid, so it reaches the server.
        String[][] forms = {{"", "", "netease_mpay__mcard_err_empty_number"}, {"12345678901234567", "", "netease_mpay__mcard_err_empty_password"},
                {"12345678901234567", "123", "netease_mpay__mcard_err_incorrect_input"}, {"12345678901234567", "123456789012345678", null}};
        for (String[] form : forms) {
            number.setText(form[0]);
            password.setText(form[1]);
            // The looper clock moves 600 ms before every click, so clicks never come back to back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            pay.performClick();
            if (form[2] != null) {
                assertEquals(mcard.getString(mcard.getResources().getIdentifier(form[2], "string", mcard.getPackageName())), message());
            }
        }
        // The server's decline shows in a dialog and the screen stays open; with the server
        // stopped, the next click fails on reading and still no card is saved.
        awaitMessage("the card was declined, please try again");
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        pay.performClick();
        awaitMessage(mcard.getString(R.string.netease_mpay__login_network_err_server_read));
        assertFalse(mcard.isFinishing());
        assertNull(new AccountStore(game).readCardInfo());
    }

    /** Plays the UnionPay screen's loading page, which starts the order task. */
    static void startUnionPay(Activity uppay) {
        WebView web = uppay.findViewById(R.id.netease_mpay__login_web_page);
        shadowOf(web).getWebViewClient().onPageFinished(web, LOADING);
    }

    /** Waits for the plugin's screen, which the order task starts. */
    static Intent plugin(final Activity uppay) throws Exception {
        // Peeking leaves the started intent in place until it carries "tn"; only then is it taken,
        // so an intent without "tn" is never consumed.
        waitUntil(() -> shadowOf(uppay).peekNextStartedActivity() != null
                && shadowOf(uppay).peekNextStartedActivity().hasExtra("tn"));
        return shadowOf(uppay).getNextStartedActivity();
    }

    @Test
    public void unionPayPaysThroughThePlugin() throws Exception {
        UPPayAssistEx.setPayResult("success");
        final Activity uppay = channel(R.id.netease_mpay__uppay).get();
        startUnionPay(uppay);
        Intent plugin = plugin(uppay);
        // The transaction number starts with the order id and a dash.
        assertTrue(plugin.getStringExtra("tn").startsWith("o1-"));
        assertEquals("00", plugin.getStringExtra("mode"));
        // Robolectric does not deliver results between activities, so the plugin's result is
        // handed back by hand.
        Activity pay = Robolectric.buildActivity(PayActivity.class, plugin).create().get();
        shadowOf(uppay).receiveResult(plugin, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("[0]", report(uppay));
    }

    @Test
    public void unionPayReportsFailuresAndServerErrors() throws Exception {
        // A copy of the channel intent with extra "4" set to "bad" leads to the expired-token
        // dialog; confirming it ends the screen with 6.
        final Activity expired = open(new Intent(channel(R.id.netease_mpay__uppay).get().getIntent()).putExtra("4", "bad")).get();
        startUnionPay(expired);
        awaitMessage(expired.getString(R.string.netease_mpay__login_login_failed_token_expired));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(6, shadowOf(expired).getResultCode());
        // Plugin answers map to results: "fail" and "cancel" give 2, anything else 3; the answer
        // goes to onActivityResult directly, so no order task runs.
        for (String[] answer : new String[][] {{"fail", "2"}, {"cancel", "2"}, {"other", "3"}}) {
            MpayActivity uppay = open(launched).get();
            uppay.onActivityResult(UPPayAssistEx.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("pay_result", answer[0]));
            assertEquals(Integer.parseInt(answer[1]), shadowOf(uppay).getResultCode());
        }
        server.stop();
        final Activity uppay = open(launched).get();
        startUnionPay(uppay);
        awaitMessage(game.getString(R.string.netease_mpay__login_network_err_server_read));
        // The server is back before the positive click, so the retried order task reaches the
        // plugin screen.
        ServerConfig.baseUrl = server.start();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(PayActivity.class.getName(), plugin(uppay).getComponent().getClassName());
    }

    @Test
    public void alipayChecksTheSignatureOfThePayment() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The public half of a fresh 1024-bit pair becomes Rsa's key; the private half signs the
        // content's UTF-8 bytes with SHA1withRSA.
        Rsa.setPublicKey(Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        String content = "partner=\"" + user.userId + "\"&out_trade_no=\"o1\"&success=\"true\"";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(content.getBytes("UTF-8"));
        String signed = content + "&sign_type=\"RSA\"&sign=\"" + Base64.getEncoder().encodeToString(signer.sign()) + "\"";
        PayTask.setSuccessUrl(signed);
        final Activity alipay = channel(R.id.netease_mpay__alipay).get();
        waitUntil(alipay::isFinishing);
        // {url the payment brings, result}: a changed content fails the check, no payment is a failure
        String[][] answers = {{signed.replace("o1", "o2"), "3"}, {null, "2"}};
        for (String[] answer : answers) {
            PayTask.setSuccessUrl(answer[0]);
            final Activity other = open(launched).get();
            waitUntil(other::isFinishing);
            assertEquals(Integer.parseInt(answer[1]), shadowOf(other).getResultCode());
        }
        // Only the correctly signed first payment is reported.
        assertEquals("[0]", report(alipay));
    }

    @Test
    public void alipayReportsAnExpiredTokenAndRetriesOrAbortsOnErrors() throws Exception {
        // A token of "bad" gives the expired-token dialog and result 6; a read error then offers a
        // retry that ends with 2 once the server is back, while the negative button aborts with 3.
        final Activity expired = open(new Intent(channel(R.id.netease_mpay__alipay).get().getIntent()).putExtra("4", "bad")).get();
        awaitMessage(expired.getString(R.string.netease_mpay__login_login_failed_token_expired));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(6, shadowOf(expired).getResultCode());
        server.stop();
        final Activity alipay = open(launched).get();
        awaitMessage(game.getString(R.string.netease_mpay__login_network_err_server_read));
        ServerConfig.baseUrl = server.start();
        click(AlertDialog.BUTTON_POSITIVE);
        waitUntil(alipay::isFinishing);
        assertEquals(2, shadowOf(alipay).getResultCode());
        server.stop();
        Activity aborted = open(launched).get();
        awaitMessage(game.getString(R.string.netease_mpay__login_network_err_server_read));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, shadowOf(aborted).getResultCode());
    }
}
