/*
 * Drives the account-and-password login screens under Robolectric. Each test opens a chooser or
 * the direct screen through the SdkTestSupport helpers, types into the account and password
 * fields, clicks a button, and then polls until the shared callback or the account store changes.
 * A page opened from another activity passes its result back through answer, and only after that
 * does the launching activity report to callback. The store, server, game and callback fields are
 * shared with the support class, and tearDown resets ServiceHosts because it is static and one
 * test rewrites it.
 */
package com.netease.mpay;

import static com.netease.mpay.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * URS password login on the direct screen (UrsLoginDelegate) and from
 * the chooser (UrsLoginPage), the registration pages, binding a guest, and the stored profile.
 */
@RunWith(RobolectricTestRunner.class)
public class UrsLoginTest extends SdkTestSupport {
    /**
     * The tests wait for the fail-reason label to equal this text exactly after a password is
     * rejected, so any change to the wording of that reply breaks those waits.
     */
    static final String WRONG = "wrong username or password";

    /**
     * Set by ursPage so that a test can later hand the login page's result back to this chooser
     * with answer; tests that only use direct() leave it unset.
     */
    Activity chooser;

    @Override
    public void tearDown() throws Exception {
        // Both hosts are static fields, so the values that registrationPagesOpenFromTheProfile
        // sets would otherwise carry into the next test. They are reset before the support class
        // tears down.
        ServiceHosts.defaultHost = ServiceHosts.activeHost = "pay.vendor.example";
        super.tearDown();
    }

    /** The direct login screen, which the chooser opens when no login option is set. */
    Activity direct() {
        // next returns the MpayLoginActivity that the chooser itself started.
        return next(chooser(0), MpayLoginActivity.class);
    }

    /** The login page that the chooser's URS button or channel opens. */
    Activity ursPage(int button) {
        // The chooser is kept in the field so that the page's result can be answered back to it
        // later.
        chooser = chooser(3);
        chooser.findViewById(button).performClick();
        return next(chooser, MpayLoginActivity.class);
    }

    /**
     * Types into the account and password fields (null leaves a field as it is) and clicks the
     * button, a second after the last click.
     */
    static void type(Activity page, String urs, String password, int button) {
        if (urs != null) {
            ((EditText) page.findViewById(R.id.netease_mpay__login_urs)).setText(urs);
        }
        if (password != null) {
            ((EditText) page.findViewById(R.id.netease_mpay__login_password)).setText(password);
        }
        // Moves the main looper's clock on one second and runs whatever is due, so each click in a
        // sequence comes a second after the one before it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page.findViewById(button).performClick();
    }

    static String tip(Activity page) {
        // The fail reason shown on the page; tests compare it either exactly or by its last line.
        return text(page, R.id.netease_mpay__login_fail_reason);
    }

    @Test
    public void gameConfigReachesTheStoredProfile() throws Exception {
        // Of the switches set here, the assertions below check that forum comes out false and
        // points comes out true.
        server.setSwitches(false, true, false);
        // A fresh AccountStore reads the profile back, which shows that the game config was saved
        // rather than held only in the API object.
        api(game, new MpayConfig());
        ProfileRecord profile = new AccountStore(game).getProfile();
        assertEquals(server.url() + "/games/g1/register/urs.html", profile.ursRegister);
        assertEquals(server.url() + "/games/g1/guest_vip_rule.html", profile.guestVipRule);
        assertFalse(profile.forum);
        assertTrue(profile.points);
    }

    @Test
    public void ursAccountLogsInOnTheDirectScreen() throws Exception {
        Activity page = direct();
        type(page, "a@b.com", "pw", R.id.netease_mpay__login_login);
        // The login answer arrives asynchronously, so the test polls instead of asserting straight
        // after the click.
        waitUntil(() -> callback.user != null);
        // Type 1 is the key under which the URS account is saved; the same 1 comes back as
        // callback.user.loginType.
        AccountInfo2 kept = store.getAccount("a@b.com", 1);
        assertEquals(store.getSession().deviceId, callback.user.deviceId);
        assertEquals(kept.userId, callback.user.userId);
        assertEquals(kept.token, callback.user.token);
        assertEquals(1, callback.user.loginType);
        assertTrue(page.isFinishing());
    }

    @Test
    public void directScreenChecksTheInputAndThePassword() throws Exception {
        keptAccount(game, "a@b.com");
        // keptAccount leaves a device session behind, and clearAccounts then drops the saved
        // account. The later "pw" attempt is therefore a password login with no kept token.
        store.clearAccounts();
        Activity page = direct();
        // An empty account name is rejected on the page before any request is made.
        type(page, "", "pw", R.id.netease_mpay__login_login);
        assertEquals(game.getString(R.string.netease_mpay__login_login_failed_urs_empty), tip(page));
        // The password typed in the previous step stays in place because null leaves the field
        // untouched. A digits-only account gets a tip whose last line is the number with a mail
        // domain appended.
        type(page, "13800138000", null, R.id.netease_mpay__login_login);
        assertTrue(tip(page).endsWith("\n13800138000@163.com"));
        type(page, "a@b.com", "", R.id.netease_mpay__login_login);
        assertEquals(game.getString(R.string.netease_mpay__login_login_failed_password_empty), tip(page));
        // the server set another password at the first login
        type(page, null, "pw", R.id.netease_mpay__login_login);
        waitUntil(() -> WRONG.equals(tip(page)));
        // A rejected password clears the password field, and no user reaches the callback.
        assertEquals("", ((EditText) page.findViewById(R.id.netease_mpay__login_password)).getText().toString());
        assertNull(callback.user);

        // Cancel finishes the screen with RESULT_CANCELED and sets callback.finished, with no
        // chooser involved.
        page.findViewById(R.id.netease_mpay__login_cancel_login).performClick();
        assertTrue(callback.finished);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void ursAccountLogsInFromTheChooser() throws Exception {
        Activity page = ursPage(R.id.netease_mpay__login_urs_login);
        type(page, "a@b.com", "pw", R.id.netease_mpay__login_login);
        // This page finishes by itself, but the user reaches callback only when answer hands the
        // page's result to the chooser.
        waitUntil(page::isFinishing);
        answer(chooser, page);
        AccountInfo2 kept = store.getAccount("a@b.com", 1);
        assertEquals(kept.userId, callback.user.userId);
        assertEquals(kept.token, callback.user.token);
        assertEquals(1, callback.user.loginType);
        assertTrue(chooser.isFinishing());
        // with the account kept, its name fills a placeholder password and the kept token logs in
        callback.user = null;
        Activity again = ursPage(R.id.netease_mpay__login_urs_channel);
        type(again, "a@b.com", null, R.id.netease_mpay__login_login);
        waitUntil(again::isFinishing);
        answer(chooser, again);
        assertEquals(kept.token, callback.user.token);
    }

    @Test
    public void chooserLoginPageChecksThePassword() throws Exception {
        // The kept account is what lets the channel page fill in a password. Setting the text to
        // "" overrides that fill, so the empty-password check still applies.
        keptAccount(game, "a@b.com");
        Activity page = ursPage(R.id.netease_mpay__login_urs_channel);
        type(page, "a@b.com", "", R.id.netease_mpay__login_login);
        assertEquals(game.getString(R.string.netease_mpay__login_login_failed_password_empty), tip(page));
        type(page, null, "pw", R.id.netease_mpay__login_login);
        waitUntil(() -> WRONG.equals(tip(page)));

        // After the chooser receives the cancelled page's result, it finishes too and sets
        // callback.finished.
        page.findViewById(R.id.netease_mpay__login_cancel_login).performClick();
        answer(chooser, page);
        assertTrue(callback.finished);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void registrationPagesOpenFromTheProfile() throws Exception {
        // api fills the stored profile with the registration URLs that the links below read.
        api(game, new MpayConfig());
        ProfileRecord profile = store.getProfile();
        Activity page = direct();
        // Each link starts an activity whose "type" extra chooses the page kind. With type "3" the
        // URL travels in extra "1"; with type "0" it travels in extra "2".
        page.findViewById(R.id.netease_mpay__login_urs_regist_urs).performClick();
        Intent urs = shadowOf(page).getNextStartedActivity();
        assertEquals("3", urs.getStringExtra("type"));
        assertEquals(profile.ursRegister, urs.getStringExtra("1"));
        page.findViewById(R.id.netease_mpay__login_urs_regist_phone).performClick();
        Intent phone = shadowOf(page).getNextStartedActivity();
        assertEquals("0", phone.getStringExtra("type"));
        assertEquals(profile.mobileRegister, phone.getStringExtra("2"));
        page.findViewById(R.id.netease_mpay__login_forget_password).performClick();
        Intent forgot = shadowOf(page).getNextStartedActivity();
        assertEquals("0", forgot.getStringExtra("type"));
        // The forgotten-password link carries a fixed URL rather than one taken from the profile.
        assertEquals("https://account.example/reg/reg_mob2_retake_pw.jsp", forgot.getStringExtra("2"));
        // pages on the account host open the login page, on both screens
        ServiceHosts.activeHost = ServiceHosts.defaultHost = Uri.parse(server.url()).getHost();
        // With both fields null, type only waits a second and clicks, which here serves to click
        // the phone link again after the host change.
        type(page, null, null, R.id.netease_mpay__login_urs_regist_phone);
        assertEquals("3", shadowOf(page).getNextStartedActivity().getStringExtra("type"));
        Activity ursPage = ursPage(R.id.netease_mpay__login_urs_login);
        ursPage.findViewById(R.id.netease_mpay__login_urs_regist_phone).performClick();
        Intent fromChooser = shadowOf(ursPage).getNextStartedActivity();
        assertEquals("3", fromChooser.getStringExtra("type"));
        assertEquals(profile.mobileRegister, fromChooser.getStringExtra("1"));

        // the registration page (which registers the device while loading) logs in for the direct screen
        Activity registration = Robolectric.buildActivity(MpayLoginActionBarActivity.class, urs).setup().get();
        // URS_SUCCESS carries the user id "42" and token "t42" that are read back below.
        playLoading(web(registration));
        navigate(registration, URS_SUCCESS);
        // The direct screen turns the registration page's result into a login for callback, with
        // login type 1.
        answer(page, registration);
        assertEquals("42", callback.user.userId);
        assertEquals("t42", callback.user.token);
        assertEquals(1, callback.user.loginType);
    }

    @Test
    public void guestBindsToAUrsAccountFromTheAccountCentre() throws Exception {
        // A null username saves a guest account, which is what the centre offers to bind.
        AccountInfo2 guest = keptAccount(game, null);
        Activity centre = openCentre(new MpayConfig(), callback);
        centre.findViewById(R.id.netease_mpay__login_bind).performClick();
        Activity bind = next(centre, MpayLoginActivity.class);
        type(bind, "a@b.com", "pw", R.id.netease_mpay__login_bind);
        waitUntil(bind::isFinishing);
        answer(centre, bind);
        // The bind result reaches callback.boundUser after the centre gets the bind page's result;
        // bindUserId carries the guest's id.
        waitUntil(() -> callback.boundUser != null);
        AccountInfo2 urs = store.getAccount("a@b.com", 1);
        assertEquals(urs.userId, callback.boundUser.userId);
        assertEquals(urs.token, callback.boundUser.token);
        assertEquals(guest.userId, callback.boundUser.bindUserId);
        assertClosedWith(0, centre);
    }

    @Test
    public void bindWithAnExpiredGuestTokenAnswersThree() throws Exception {
        AccountInfo2 guest = keptAccount(game, null);
        // The guest is saved again under type 2 with the token "expired".
        store.saveAccount(guest.userId, guest.username, "expired", 2, null, true, true);
        // Launched directly with game id "g1" in extra "0" rather than through the centre, so the
        // result code can be read on this activity.
        Intent intent = MpayLoginActivity.getLaunchIntent(game, "bind_login", null).putExtra("0", "g1");
        Activity bind = Robolectric.buildActivity(MpayLoginActivity.class, intent).setup().get();
        type(bind, "a@b.com", "pw", R.id.netease_mpay__login_bind);
        waitUntil(bind::isFinishing);
        assertEquals(3, shadowOf(bind).getResultCode());
        // A failed bind saves no URS account.
        assertNull(store.getAccount("a@b.com", 1));
    }
}
