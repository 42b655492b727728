/*
 * Robolectric tests of the web-based pay screens. Each test opens a channel through
 * PayTestBase.channel and plays a WebView's loading with playLoading. It then calls the
 * WebViewClient's shouldOverrideUrlLoading, onPageStarted and onReceivedError directly, in place
 * of real page events. Results are read from the screens' result codes and dialogs, and from the
 * callback codes that report collects.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Web pay, point card, and the pay outcome from a web page.
 */
@RunWith(RobolectricTestRunner.class)
public class PayWebTest extends PayTestBase {

    static WebView web(Activity activity) {
        // The epay and ecard screens both show their page in the netease_mpay__content view.
        return activity.findViewById(R.id.netease_mpay__content);
    }

    /** Hands the epay screen's result 5 to the pay_loader screen, which then shows the order page. */
    static WebView orderPage(ActivityController<MpayActivity> loader) {
        // Pausing around the result follows Android's order, where onActivityResult comes before
        // onResume.
        loader.pause();
        loader.get().onActivityResult(0, 5, null);
        loader.resume();
        return (WebView) loader.get().findViewById(R.id.netease_mpay__pay_result);
    }

    @Test
    public void webPayOpensThePayPageThenTheOrderPage() throws Exception {
        server.setOrderPaid("o1", true);
        ActivityController<MpayActivity> loader = channel(R.id.netease_mpay__epay);
        // The epay channel first opens a loader screen, which starts the epay screen itself.
        Activity epay = open(shadowOf(loader.get()).getNextStartedActivity()).get();
        // The pay URL is the web URL passed to startPayment plus the user's id and token,
        // pay_method and cv.
        assertEquals("http://pay.example/web?id=" + user.userId + "&token=" + user.token + "&pay_method=epay&cv=a1.10.0",
                playLoading(web(epay)));
        // Home asks for confirmation; confirming closes the pay page with result 5, which makes
        // the loader show the order page.
        shadowOf(epay).clickMenuItem(android.R.id.home);
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive).performClick();
        assertEquals(5, shadowOf(epay).getResultCode());
        WebView order = orderPage(loader);
        String url = playLoading(order);
        // a return from the background keeps the order page
        loader.pause().resume();
        assertEquals(url, shadowOf(order).getLastLoadedUrl());
        assertEquals(server.url() + "/games/g1/orders/o1.html?id=" + user.userId + "&token=" + user.token + "&cv=a1.10.0", url);
        assertEquals("mpayjs://pay/success", command(url));
        // Handing the page's own command to the client ends the payment with callback code 0.
        shadowOf(order).getWebViewClient().shouldOverrideUrlLoading(order, command(url));
        assertEquals("[0]", report(loader.get()));
    }

    @Test
    public void webPayHandsPayAppsToOtherAppsAndAsksToCheckTheResult() throws Exception {
        Activity epay = open(shadowOf(channel(R.id.netease_mpay__epay).get()).getNextStartedActivity()).get();
        WebView web = web(epay);
        playLoading(web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://pay?id=1"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(epay).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?id=1"));
        assertEquals(epay.getString(R.string.netease_mpay__uppay_err_others), message());
        // A bank's page, then the loading page again: ask whether to check the result; continue stays.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://bank.example/pay"));
        client.onPageStarted(web, LOADING, null);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.netease_mpay__alert_negative).performClick();
        assertFalse(ask.isShowing() || epay.isFinishing());
        // A network error on the pay site's own page offers the check too.
        client.onPageStarted(web, "https://" + ServiceHosts.activeHost + "/pay", null);
        client.onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", "https://" + ServiceHosts.activeHost + "/pay");
        click(AlertDialog.BUTTON_POSITIVE);
        // Confirming the check closes the page with 5, the same result as confirming on home.
        assertEquals(5, shadowOf(epay).getResultCode());
    }

    @Test
    public void pointCardPageReportsThePayment() throws Exception {
        Activity ecard = channel(R.id.netease_mpay__ecard).get();
        WebView web = web(ecard);
        // The same pay URL as epay but with pay_method=ecard.
        assertEquals("http://pay.example/web?id=" + user.userId + "&token=" + user.token + "&pay_method=ecard&cv=a1.10.0",
                playLoading(web));
        shadowOf(ecard).clickMenuItem(android.R.id.home);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.netease_mpay__alert_negative).performClick();
        assertFalse(ask.isShowing() || ecard.isFinishing());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mpayjs://pay/success");
        assertEquals("[0]", report(ecard));
    }

    @Test
    public void pageCommandsEndThePaymentWithTheirResult() throws Exception {
        Activity ecard = channel(R.id.netease_mpay__ecard).get();
        WebView web = web(ecard);
        playLoading(web);
        // go_back with enable=false turns back navigation off: back then neither asks nor calls
        // goBack.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mpayjs://nav/go_back?enable=false");
        ecard.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        // {command, result, state}; a bad command leaves the page open (result 0)
        String[][] commands = {{"mpayjs://pay/failure?redirect=3", "2", "3"}, {"mpayjs://pay/unknown?redirect=2", "3", "2"},
                {"mpayjs://errors/error_id_token", "6", "2"}, {"mpayjs://pay/success?id=1", "0", "0"}, {"mpayjs://pay/failure", "0", "0"}};
        for (String[] c : commands) {
            // Each command closes its page, so a fresh page is opened from the saved intent for
            // every row.
            Activity page = open(launched).get();
            shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), c[0]);
            // The command is the assertion message, so a failing row names itself.
            assertEquals(c[0], Integer.parseInt(c[1]), shadowOf(page).getResultCode());
            Intent data = shadowOf(page).getResultIntent();
            // A missing result intent counts as state 0.
            assertEquals(c[0], Integer.parseInt(c[2]), data == null ? 0 : data.getIntExtra("state", 0));
        }
    }

    @Test
    public void orderPageReloadsAfterAnErrorAndCancelsOnTheRefusedTokenPage() throws Exception {
        // errorIdTokenUrl is static; tearDown sets it back to empty.
        ServerConfig.errorIdTokenUrl = server.url() + "/errors/id_token.html";
        ActivityController<MpayActivity> loader = channel(R.id.netease_mpay__epay);
        WebView order = orderPage(loader);
        String url = playLoading(order);
        WebViewClient client = shadowOf(order).getWebViewClient();
        client.onReceivedError(order, WebViewClient.ERROR_TIMEOUT, "timeout", url);
        // Confirming the error dialog reloads the order page exactly once.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(order).getReloadInvocations());
        // Starting to load the error_id_token page, even with a query appended, ends the payment
        // with code 3.
        client.onPageStarted(order, ServerConfig.errorIdTokenUrl + "?id=1", null);
        assertEquals("[3]", report(loader.get()));
    }
}
