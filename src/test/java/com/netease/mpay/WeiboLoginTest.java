/*
 * Tests the OAuth web login page, the background login and the URS registration pages served by
 * the same page class. A page is driven in three steps: playLoading runs its load and returns the
 * loaded URL, redirect asks the test server where that URL points, and navigate feeds the
 * resulting callback URL to the page. The page's result is then handed to its launcher with
 * answer, and the outcome is read from callback, a BackgroundRecorder, the account store or the
 * activity's result code.
 */
package com.netease.mpay;

import static com.netease.mpay.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Weibo OAuth login (WeiboLoginPage, type "2"), the background login
 * (AuthLauncher), and the URS pages of types "3" and "4" that WeiboLoginPage also serves.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboLoginTest extends SdkTestSupport {
    /**
     * Keeps the last success or failure so that tests can poll on it. The cast means a user that
     * is not a UserExt would throw here.
     */
    static class BackgroundRecorder implements BackgroundAuthenticationCallback {
        UserExt user;
        String error;
        public void onLoginSuccess(User user) { this.user = (UserExt) user; }
        public void onLoginFail(String error) { this.error = error; }
    }

    /** Where the server stand-in's OAuth start page redirects: the SDK's callback URL. */
    static String redirect(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects must not be followed, or the Location header of the first response would be
        // lost.
        connection.setInstanceFollowRedirects(false);
        // Null if the response carries no Location header.
        return connection.getHeaderField("Location");
    }

    /** The background login of this type, through its AuthLauncher and the page that one opens. */
    Activity[] background(MpayApi api, String loginType, BackgroundRecorder recorder) {
        // The background login starts an MpayLoginActivity from the game activity, which in turn
        // starts the action-bar page. Both are returned so the page's result can be answered to
        // the launcher.
        api.startBackgroundLogin(loginType, recorder);
        Activity launcher = next(game, MpayLoginActivity.class);
        return new Activity[] {launcher, next(launcher, MpayLoginActionBarActivity.class)};
    }

    @Test
    public void weiboLogsInFromTheChooser() throws Exception {
        Activity chooser = chooser(3);
        chooser.findViewById(R.id.netease_mpay__login_weibo_channel).performClick();
        Activity page = next(chooser, MpayLoginActionBarActivity.class);
        navigate(page, redirect(playLoading(web(page))));
        answer(chooser, page);
        AccountInfo2 kept = store.getLastAccount();
        // Accounts from this login are stored as type 3 with a "weibo_" username prefix.
        assertEquals(3, kept.loginType);
        assertTrue(kept.username.startsWith("weibo_"));
        assertEquals(store.getSession().deviceId, callback.user.deviceId);
        assertEquals(kept.userId, callback.user.userId);
        assertEquals(kept.token, callback.user.token);
        assertEquals(3, callback.user.loginType);
    }

    @Test
    public void unknownDeviceFailureClearsTheSession() throws Exception {
        keptAccount(game, null);
        // Built directly with type "2" and game id "g1", with no chooser, so the result code can
        // be read on the page.
        Activity page = Robolectric.buildActivity(MpayLoginActionBarActivity.class,
                MpayLoginActionBarActivity.getLaunchIntent(game, "2", null).putExtra("0", "g1")).setup().get();
        // callbacks with a parameter lacking "=" are not callbacks
        assertFalse(navigate(page, "mpayjs://oauth/weibo/failure?code"));
        assertFalse(navigate(page, "mpayjs://oauth/weibo/success?id"));
        // A failure with this code clears both the session and the last account, and the page
        // stays open.
        navigate(page, "mpayjs://oauth/weibo/failure?code=1311");
        assertNull(store.getSession());
        assertNull(store.getLastAccount());
        assertFalse(page.isFinishing());
        // Leaving the page after that failure gives result code 4.
        page.onBackPressed();
        assertEquals(4, shadowOf(page).getResultCode());
    }

    @Test
    public void backgroundLoginThroughTheWeiboPage() throws Exception {
        BackgroundRecorder recorder = new BackgroundRecorder();
        Activity[] launched = background(api(game, new MpayConfig()), "1", recorder);
        navigate(launched[1], redirect(playLoading(web(launched[1]))));
        // The recorder's user is set only after the launcher receives the page's result.
        answer(launched[0], launched[1]);
        waitUntil(() -> recorder.user != null);
        AccountInfo2 kept = store.getLastAccount();
        assertEquals(kept.userId, recorder.user.userId);
        assertEquals(kept.token, recorder.user.token);
        assertEquals(3, recorder.user.loginType);
        // The display name is the stored username.
        assertEquals(kept.username, recorder.user.displayName);
    }

    @Test
    public void backgroundLoginFailures() throws Exception {
        MpayApi api = api(game, new MpayConfig());
        // URS ("2"): the URS page of the profile; leaving it fails the login
        BackgroundRecorder urs = new BackgroundRecorder();
        Activity[] launched = background(api, "2", urs);
        // For type "2", playLoading returns the profile's URS registration URL as the loaded page.
        assertEquals(store.getProfile().ursRegister, playLoading(web(launched[1])));
        // Backing out of the registration page fails the background login with the
        // registration-failed string.
        launched[1].onBackPressed();
        answer(launched[0], launched[1]);
        waitUntil(() -> urs.error != null);
        assertEquals(game.getString(R.string.netease_mpay__login_urs_regist_failed), urs.error);
        // Weibo ("1") when the device cannot be registered: the dialog's abort fails the login
        store.clearSession();
        // With the session cleared and the server stopped, device registration fails while the
        // page loads, and a dialog is shown.
        server.stop();
        BackgroundRecorder weibo = new BackgroundRecorder();
        launched = background(api, "1", weibo);
        playLoading(web(launched[1]));
        click(DialogInterface.BUTTON_NEGATIVE);
        answer(launched[0], launched[1]);
        waitUntil(() -> weibo.error != null);
        assertEquals(game.getString(R.string.netease_mpay__login_oauth_weibo_login_failed), weibo.error);
        assertNull(weibo.user);
    }

    @Test
    public void registrationFromTheBindPageAnswersAsALogin() throws Exception {
        // Loads the profile so that the registration URL compared below is known.
        api(game, new MpayConfig());
        keptAccount(game, null);
        Intent intent = MpayLoginActivity.getLaunchIntent(game, "bind_login", null).putExtra("0", "g1");
        Activity bind = Robolectric.buildActivity(MpayLoginActivity.class, intent).setup().get();
        bind.findViewById(R.id.netease_mpay__login_urs_regist_urs).performClick();
        Activity registration = next(bind, MpayLoginActionBarActivity.class);
        // Opened from the bind page, the registration page gets type "4" instead of "3".
        assertEquals("4", registration.getIntent().getStringExtra("type"));
        assertEquals(store.getProfile().ursRegister, playLoading(web(registration)));
        navigate(registration, URS_SUCCESS);
        answer(bind, registration);
        // The bind page answers like a password login: result 0, user id in "1", token in "2", and
        // login type 1 in "5". The account is also saved.
        assertEquals(0, shadowOf(bind).getResultCode());
        Intent result = shadowOf(bind).getResultIntent();
        assertEquals("42", result.getStringExtra("1"));
        assertEquals("t42", result.getStringExtra("2"));
        assertEquals(1, result.getIntExtra("5", 0));
        assertEquals("42", store.getAccount("a@b.com", 1).userId);
    }
}
