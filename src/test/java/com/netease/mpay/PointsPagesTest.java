/*
 * Tests the VIP points screen, the points mall, earning and invites web pages and the plain web
 * page under Robolectric, with SdkTestSupport's server, stores and looper waits. Most tests keep
 * an account, open the account centre with all tools on, tap a tool and build the screen it
 * started. They then play buttons, child results or the WebView client's callbacks. Points, the
 * device session and the token are changed between steps to lead the pages into success,
 * expired-token, server-reason and network-error paths. Each path is checked by the code the page
 * finishes with, a dialog message or the URL loaded.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The VIP points screen (VipInfoTask, GamePointsLoginDelegate), the points mall,
 * earning and invites pages (PointsWebFragment) and the static web page (WebPageFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class PointsPagesTest extends SdkTestSupport {

    /** Taps the points tool of a freshly opened centre and returns what it started for a result. */
    ShadowActivity.IntentForResult tapPoints(final Activity centre) throws Exception {
        ((ListView) centre.findViewById(R.id.netease_mpay__login_tool_list)).getChildAt(1).performClick();
        // Three outcomes end the wait: a started screen, the inline failure reason or a dialog;
        // when no screen started, the method returns null, which the expiry test relies on.
        waitUntil(() -> shadowOf(centre).peekNextStartedActivityForResult() != null
                || centre.findViewById(R.id.netease_mpay__login_fail_reason).getVisibility() == View.VISIBLE
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(centre).getNextStartedActivityForResult();
    }

    Activity openPointsScreen() throws Exception {
        AccountInfo2 account = keptAccount(game, "alice");
        // 1200 and 88 are the points and score the screen shows.
        server.setUserPoints(account.userId, 1200, 88, 0);
        Activity centre = openCentre(allTools(), callback);
        ShadowActivity.IntentForResult points = tapPoints(centre);
        assertEquals("game_points", points.intent.getStringExtra("type"));
        // The centre must start "game_points" with request 4 before the started screen is built.
        assertEquals(4, points.requestCode);
        return next(centre, MpayLoginActivity.class);
    }

    @Test
    public void pointsToolShowsLevelPointsProgressAndCachedIcon() throws Exception {
        // The level icon is cached in files under the image directory, which needs mounted
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final Activity page = openPointsScreen();
        // 1200 points is level 3 (500 to 2000): 800 more to G4.
        String next = text(page, R.id.netease_mpay__login_points_next_vip_level);
        assertTrue(next, next.contains("G4") && next.contains("800"));
        assertEquals("88", text(page, R.id.netease_mpay__login_points_score));
        // 100 ms of looper time lets layout give the full bar a width and the progress width be
        // set from it.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        int full = page.findViewById(R.id.netease_mpay__login_points_vip_level_full).getWidth();
        assertTrue(full > 0);
        ImageView progress = page.findViewById(R.id.netease_mpay__login_points_vip_level_progress);
        assertEquals(full * 5 / 11, progress.getLayoutParams().width);
        // a full bar not yet laid out leaves the progress as it is
        new ViewWidthRunnable(null, new ImageView(page), 500, 2000, progress, 1200).run();
        assertEquals(full * 5 / 11, progress.getLayoutParams().width);

        final ImageView icon = page.findViewById(R.id.netease_mpay__login_points_vip_level_icon);
        waitUntil(() -> icon.getDrawable() != null);
        File[] cached = new File(PreferenceFileStore.getImageDirectory()).listFiles();
        assertEquals(1, cached.length);
        // Exactly one file is cached, and its entry's value is the file name followed by its
        // length in bytes: a file "a" of 512 bytes gives "a512".
        CacheEntry entry = new PreferenceFileStore(game).findCacheEntry(cached[0].getName());
        assertEquals(cached[0].getName() + cached[0].length(), entry.value);

        // With the server gone, the icon comes from the cache.
        server.stop();
        // A second screen from the same intent still gets its icon with the server stopped, so it
        // comes from the file cache.
        final ImageView again = Robolectric.buildActivity(MpayLoginActivity.class, page.getIntent()).setup().get()
                .findViewById(R.id.netease_mpay__login_points_vip_level_icon);
        waitUntil(() -> again.getDrawable() != null);
    }

    @Test
    public void pointsButtonsOpenRulesMallAndEarnAndPassTokenExpiryBack() throws Exception {
        Activity page = openPointsScreen();
        page.findViewById(R.id.netease_mpay__login_points_vip_level_rules).performClick();
        ShadowActivity.IntentForResult rules = shadowOf(page).getNextStartedActivityForResult();
        // Rules open with type "0", vipRule in extra "2" and request 3; the mall uses type "1",
        // "0" in extra "0", the game id in extra "2" and request 4; earning differs by "1" in
        // extra "0" and request 5.
        assertEquals("0", rules.intent.getStringExtra("type"));
        assertEquals(new AccountStore(game).getProfile().vipRule, rules.intent.getStringExtra("2"));
        assertEquals(3, rules.requestCode);
        page.findViewById(R.id.netease_mpay__login_points_mall).performClick();
        ShadowActivity.IntentForResult mall = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("1", mall.intent.getStringExtra("type"));
        assertEquals("0", mall.intent.getStringExtra("0"));
        assertEquals("g1", mall.intent.getStringExtra("2"));
        assertEquals(4, mall.requestCode);
        page.findViewById(R.id.netease_mpay__login_earn_points).performClick();
        ShadowActivity.IntentForResult earn = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("1", earn.intent.getStringExtra("0"));
        assertEquals(5, earn.requestCode);

        // A mall result of 2 leaves the points screen open, while an earning result of 3 closes it
        // with 3.
        shadowOf(page).receiveResult(mall.intent, 2, null);
        assertFalse(page.isFinishing());
        shadowOf(page).receiveResult(earn.intent, 3, null);
        assertClosedWith(3, page);

        // Cancel closes with 1 and back with 2, each on a fresh screen from the same intent.
        Activity closed = Robolectric.buildActivity(MpayLoginActivity.class, page.getIntent()).setup().get();
        closed.findViewById(R.id.netease_mpay__login_cancel_login).performClick();
        assertClosedWith(1, closed);
        Activity back = Robolectric.buildActivity(MpayLoginActivity.class, page.getIntent()).setup().get();
        back.findViewById(R.id.netease_mpay__login_back).performClick();
        assertClosedWith(2, back);
    }

    @Test
    public void guestPointsOpenAtOnceAndPassTheBindResultBack() throws Exception {
        // A null username keeps a guest, so the centre shows the limited tool list and points
        // start at once with extra "1" true.
        keptAccount(game, null);
        Activity centre = openCentre(allTools(), callback);
        ((ListView) centre.findViewById(R.id.netease_mpay__login_limited_tool_list)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult points = shadowOf(centre).getNextStartedActivityForResult();
        assertTrue(points.intent.getBooleanExtra("1", false));
        assertEquals(4, points.requestCode);

        Activity page = next(centre, MpayLoginActivity.class);
        // More info opens the guest rules with request 2; bind opens "bind_login" with request 1.
        page.findViewById(R.id.netease_mpay__login_points_more_info).performClick();
        ShadowActivity.IntentForResult rules = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(new AccountStore(game).getProfile().guestVipRule, rules.intent.getStringExtra("2"));
        assertEquals(2, rules.requestCode);
        page.findViewById(R.id.netease_mpay__login_bind).performClick();
        ShadowActivity.IntentForResult bind = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("bind_login", bind.intent.getStringExtra("type"));
        assertEquals(1, bind.requestCode);
        Intent data = new Intent().putExtra("1", "u2");
        // A bind result 0 closes the page with 0 and passes the bound user's extra "1" up in its
        // result intent.
        shadowOf(page).receiveResult(bind.intent, 0, data);
        assertClosedWith(0, page);
        assertEquals("u2", shadowOf(page).getResultIntent().getStringExtra("1"));
    }

    @Test
    public void vipFetchShowsTokenExpiryOrTheServersReason() throws Exception {
        AccountInfo2 account = keptAccount(game, "alice");
        AccountStore store = new AccountStore(game);
        // A "stale" token makes the VIP fetch fail with the expired-token dialog, and nothing is
        // started.
        store.saveAccount(account.userId, "alice", "stale", 1, null, true, true);
        Activity centre = openCentre(allTools(), callback);
        assertEquals(null, tapPoints(centre));
        assertEquals(game.getString(R.string.netease_mpay__login_login_failed_token_expired), message());

        Session session = store.getSession();
        // Device "d0" with the real token makes the server answer with its own reason, shown
        // inline with no dialog.
        store.saveSession("d0", session.key, session.ursDeviceId, "");
        store.saveAccount(account.userId, "alice", account.token, 1, null, true, true);
        // The earlier dialog is forgotten so tapPoints does not stop on it and the null check
        // means no new one.
        ShadowAlertDialog.reset();
        centre = openCentre(allTools(), callback);
        assertEquals(null, tapPoints(centre));
        assertEquals("unknown device, please register it again", text(centre, R.id.netease_mpay__login_fail_reason));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Opens the invites page from the account centre's invites tool. */
    Activity openInvites() throws Exception {
        keptAccount(game, "alice");
        Activity centre = openCentre(allTools(), callback);
        ((ListView) centre.findViewById(R.id.netease_mpay__login_tool_list)).getChildAt(2).performClick();
        return next(centre, MpayLoginActionBarActivity.class);
    }

    @Test
    public void pointsMallLoadsTheSessionUrlAndFetchesAgainOnLoginFailed() throws Exception {
        Activity screen = openPointsScreen();
        screen.findViewById(R.id.netease_mpay__login_points_mall).performClick();
        Activity page = next(screen, MpayLoginActionBarActivity.class);
        String uid = new AccountStore(game).getLastAccount().userId;
        String mgvip = playLoading(web(page));
        assertEquals(server.url() + "/games/g1/outgoings/mgvip.html?id=" + uid, mgvip);
        // A login-failed link is kept by the page, which fetches again and loads the matching
        // page: login-failed/sharing?from=mall becomes sharing.html?id=<uid>&from=mall, under the
        // invites title.
        assertTrue(navigate(page, "mpay://login-failed/sharing?from=mall"));
        assertEquals(server.url() + "/games/g1/outgoings/sharing.html?id=" + uid + "&from=mall", waitForLoad(web(page), mgvip));
        assertEquals(game.getString(R.string.netease_mpay__login_invites_title), page.getActionBar().getTitle().toString());
    }

    @Test
    public void pointsPageEndsWith3WithoutLoginOrWithAnExpiredToken() throws Exception {
        Activity page = openInvites();
        AccountStore store = new AccountStore(game);
        AccountInfo2 account = store.getLastAccount();
        // A stale token, and later no account at all, both end the page with 3 once loading
        // finishes.
        store.saveAccount(account.userId, "alice", "stale", 1, null, true, true);
        playLoading(web(page));
        assertClosedWith(3, page);

        page = Robolectric.buildActivity(MpayLoginActionBarActivity.class, page.getIntent()).setup().get();
        store.clearAccounts();
        playLoading(web(page));
        assertClosedWith(3, page);
    }

    @Test
    public void pointsPageOffersRetryOrAbortOnOtherErrors() throws Exception {
        Activity page = openInvites();
        AccountStore store = new AccountStore(game);
        Session session = store.getSession();
        // Device "d0" makes the fetch fail with the server's reason in a dialog; restoring the id
        // before the positive click lets the retry load the sharing page.
        store.saveSession("d0", session.key, session.ursDeviceId, "");
        playLoading(web(page));
        assertEquals("unknown device, please register it again", message());

        store.saveSession(session.deviceId, session.key, session.ursDeviceId, "");
        click(DialogInterface.BUTTON_POSITIVE);
        String sharing = waitForLoad(web(page), LOADING);
        assertTrue(sharing.contains("/outgoings/sharing.html"));

        // Breaking the device again, a login-failed link's refetch fails; waitForLoad returns on
        // the dialog and the negative click ends with 2.
        store.saveSession("d0", session.key, session.ursDeviceId, "");
        assertTrue(navigate(page, "mpay://login-failed/earning?a=1"));
        waitForLoad(web(page), sharing);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertClosedWith(2, page);
    }

    @Test
    public void pointsPageBackUpAndWebErrors() throws Exception {
        Activity page = openInvites();
        Intent intent = page.getIntent();
        page.onBackPressed();
        assertClosedWith(2, page);

        page = Robolectric.buildActivity(MpayLoginActionBarActivity.class, intent).setup().get();
        page.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertClosedWith(2, page);

        page = Robolectric.buildActivity(MpayLoginActionBarActivity.class, intent).setup().get();
        // A load error raises a dialog whose negative button closes the page with 4.
        shadowOf(web(page)).getWebViewClient().onReceivedError(web(page), WebViewClient.ERROR_HOST_LOOKUP, "no host", server.url() + "/x");
        click(DialogInterface.BUTTON_NEGATIVE);
        assertClosedWith(4, page);

        // Without extra "0" the page closes with 2 as soon as it is set up.
        intent.removeExtra("0");
        assertClosedWith(2, Robolectric.buildActivity(MpayLoginActionBarActivity.class, intent).setup().get());
    }

    Activity openWebPage(String url) {
        // Type "0" selects the plain web page; extra "1" is its title and extra "2" its URL.
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(game, "0", null).putExtra("1", "Rules").putExtra("2", url);
        return Robolectric.buildActivity(MpayLoginActionBarActivity.class, intent).setup().get();
    }

    @Test
    public void webPageShowsTheUrlAndBackWalksTheHistory() throws Exception {
        Activity page = openWebPage(server.url() + "/games/g1/vip_rule.html");
        WebView view = page.findViewById(R.id.netease_mpay__login_web_page);
        assertEquals(server.url() + "/games/g1/vip_rule.html", shadowOf(view).getLastLoadedUrl());
        assertEquals("Rules", page.getActionBar().getTitle().toString());
        // Links within the page are not overridden, so the WebView loads them itself.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.url() + "/games/g1/more.html"));
        shadowOf(view).pushEntryToHistory(server.url() + "/games/g1/vip_rule.html");
        shadowOf(view).pushEntryToHistory(server.url() + "/games/g1/more.html");
        // With two history entries, the first back goes back to the rules page; the second, with
        // none left, finishes.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(server.url() + "/games/g1/vip_rule.html", view.getOriginalUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPageUpFinishesAndNoUrlFinishesAtOnce() throws Exception {
        Activity page = openWebPage("http://forum.example/");
        WebView view = page.findViewById(R.id.netease_mpay__login_web_page);
        shadowOf(view).pushEntryToHistory("http://forum.example/");
        shadowOf(view).pushEntryToHistory("http://forum.example/2");
        // Up finishes even with history behind it, unlike back; a null URL finishes the page at
        // once.
        page.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertTrue(page.isFinishing());
        assertTrue(openWebPage(null).isFinishing());
    }
}
