/*
 * Robolectric tests of the login chooser and MpayApi's stored-token login. Each test keeps
 * accounts in the AccountStore, opens the chooser through chooser(n) and drives it by clicks,
 * popup rows and dialog buttons. Before reading the store, the recording callback or the started
 * intents, it waits for background work with waitUntil or waitForTasks. Token validity is asked of
 * the server through GameApiClient, because a logout on the server side can't be seen in the local
 * store. The last test checks that every callback arrives on the thread that built the MpayApi.
 */
package com.netease.mpay;

import static com.netease.mpay.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The login chooser (LoginPresenter) with its kept accounts and guest
 * login, the stored-token login of MpayApi.startLogin, callbacks on the caller's thread, and the
 * encrypted store that keeps the guest token.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginChooserTest extends SdkTestSupport {

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Opens the popup list of kept accounts. */
    static ListView rows(Activity chooser) {
        // The toggle opens a PopupWindow, and its rows live in the popup's content view rather
        // than the activity's, so they are found through the application shadow's latest popup.
        chooser.findViewById(R.id.netease_mpay__login_popup_list).performClick();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.netease_mpay__login_list);
    }

    /** Clicks the guest button (or the guest channel beside kept accounts) and confirms the dialog. */
    Activity guestLogin(int guestView) {
        // Layout 3 is used for both guest views: the tests pass guest_channel when an account is
        // kept and guest_login when none is.
        Activity chooser = chooser(3);
        chooser.findViewById(guestView).performClick();
        // The guest login asks for confirmation first; the positive button confirms it.
        click(DialogInterface.BUTTON_POSITIVE);
        return chooser;
    }

    /** Whether the server stand-in still takes the account's token. */
    boolean tokenValid(AccountInfo2 account) throws Exception {
        // checkUserExists sends the session's device id with the account's id, token, name and
        // type, so a token logged out on the server makes this return false.
        return new GameApiClient(game, "g1").checkUserExists(account.userId, store.getSession().deviceId, account.token,
                account.username, account.loginType);
    }

    @Test
    public void chooserListsKeptAccountsWithTheLastSelected() throws Exception {
        keptAccount(game, null);
        keptAccount(game, "a@b.com");
        Activity chooser = chooser(3);
        assertEquals(View.VISIBLE, visibility(chooser, R.id.netease_mpay__login_kept_logins));
        assertEquals("a@b.com", text(chooser, R.id.netease_mpay__login_chosen_username));
        // a guest is kept, so the guest channel is not offered again
        assertEquals(View.GONE, visibility(chooser, R.id.netease_mpay__login_guest_channel));
        ListView rows = rows(chooser);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        // The chosen name changes only after posted main-looper work runs, hence the 100 ms idle.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(text(chooser, R.id.netease_mpay__login_chosen_username).startsWith("guest_"));

        // Back ends the dialog with result code 1, whereas the cancel button gives RESULT_CANCELED
        // below.
        chooser.onBackPressed();
        assertTrue(callback.finished);
        assertEquals(1, shadowOf(chooser).getResultCode());
    }

    @Test
    public void directLayoutOffersTheButtonsOfTheLoginOptions() {
        // Layout 1 shows only the guest button and layout 2 only the Weibo channel, with no guest
        // button in the layout at all (findViewById gives null).
        Activity guestOnly = chooser(1);
        assertEquals(View.VISIBLE, visibility(guestOnly, R.id.netease_mpay__login_empty_logins));
        assertEquals(View.VISIBLE, visibility(guestOnly, R.id.netease_mpay__login_guest_login));
        assertEquals(View.GONE, visibility(guestOnly, R.id.netease_mpay__login_weibo_channel));
        Activity weiboOnly = chooser(2);
        assertNull(weiboOnly.findViewById(R.id.netease_mpay__login_guest_login));
        assertEquals(View.VISIBLE, visibility(weiboOnly, R.id.netease_mpay__login_weibo_channel));
        // no option: straight on to the URS login screen
        Activity none = chooser(0);
        // Layout 0 has nothing to offer, so the chooser starts urs_direct_login and finishes once
        // 100 ms of looper time pass.
        assertEquals("urs_direct_login", shadowOf(none).getNextStartedActivity().getStringExtra("type"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(none.isFinishing());

        guestOnly.findViewById(R.id.netease_mpay__login_cancel_login).performClick();
        assertTrue(callback.finished);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(guestOnly).getResultCode());
        // without a callback the chooser closes at once
        Activity alone = Robolectric.buildActivity(MpayLoginActivity.class, MpayLoginActivity.getLaunchIntent(game, "login", null))
                .setup().get();
        assertTrue(alone.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(alone).getResultCode());
    }

    @Test
    public void keptAccountLogsInWithItsTokenAndBecomesTheLastUsed() throws Exception {
        AccountInfo2 kept = keptAccount(game, "a@b.com");
        keptAccount(game, "b@b.com");
        Activity chooser = chooser(3);
        ListView rows = rows(chooser);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        chooser.findViewById(R.id.netease_mpay__login_login).performClick();
        // The login completes asynchronously, so the test polls until the callback holds a user.
        waitUntil(() -> callback.user != null);
        assertEquals(kept.userId, callback.user.userId);
        assertEquals(kept.token, callback.user.token);
        assertEquals(1, callback.user.loginType);
        assertEquals("a@b.com", store.getLastAccount().username);
        assertTrue(store.getLastAccount().loggedIn);
        assertFalse(store.getAccount("b@b.com", 1).loggedIn);
    }

    @Test
    public void keptUrsAccountWithAnExpiredTokenOpensItsLoginPage() throws Exception {
        AccountInfo2 urs = keptAccount(game, "a@b.com");
        // The token is overwritten with "expired", which the server no longer accepts, so the
        // chooser opens ursLogin with the expiry message under extra "1" and the username under
        // "2", and no user reaches the callback.
        store.saveAccount(urs.userId, "a@b.com", "expired", 1, null, true, true);
        Activity chooser = chooser(3);
        chooser.findViewById(R.id.netease_mpay__login_login).performClick();
        waitUntil(() -> shadowOf(chooser).peekNextStartedActivity() != null);
        Intent ursLogin = shadowOf(chooser).getNextStartedActivity();
        assertEquals("ursLogin", ursLogin.getStringExtra("type"));
        assertEquals(game.getString(R.string.netease_mpay__login_login_failed_token_expired), ursLogin.getStringExtra("1"));
        assertEquals("a@b.com", ursLogin.getStringExtra("2"));
        assertNull(callback.user);
    }

    @Test
    public void removingAKeptAccountLogsItsTokenOut() throws Exception {
        AccountInfo2 kept = keptAccount(game, "a@b.com");
        store.saveLinkedAccount(kept.userId, "alias@b.com", kept.token, 1, null, false, true, false);
        Activity chooser = chooser(3);
        ListView rows = rows(chooser);
        View delete = rows.getAdapter().getView(0, null, rows).findViewById(R.id.netease_mpay__login_delete_icon);
        delete.performClick();
        // a second tap on the row, now gone, removes nothing more
        delete.performClick();
        // Removal runs as a background task; waitForTasks lets it finish before the store and the
        // server are asked.
        waitForTasks();
        // the alias still holds the token, so it stays valid
        assertNull(store.getAccount("a@b.com", 1));
        assertTrue(tokenValid(kept));
        assertEquals("alias@b.com", text(chooser, R.id.netease_mpay__login_chosen_username));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        rows = rows(chooser);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.netease_mpay__login_delete_icon).performClick();
        waitForTasks();
        // Removing the last account holding the token logs it out on the server; nothing is kept
        // and the chooser falls back to its empty layout.
        assertFalse(tokenValid(kept));
        assertNull(store.getLastAccount());
        assertEquals(View.VISIBLE, visibility(chooser, R.id.netease_mpay__login_empty_logins));
    }

    @Test
    public void guestLogsInAndTheStoredGuestTokenBringsTheSameGuestBack() throws Exception {
        // A mounted SD card lets the guest token be cached on external storage, which the second
        // login below depends on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity chooser = guestLogin(R.id.netease_mpay__login_guest_login);
        waitUntil(() -> callback.user != null);
        User first = callback.user;
        AccountInfo2 kept = store.getLastAccount();
        // The user handed back carries the session's device id and the kept guest's id and token.
        assertEquals(store.getSession().deviceId, first.deviceId);
        assertEquals(kept.userId, first.userId);
        assertEquals(kept.token, first.token);
        assertEquals(2, first.loginType);
        assertTrue(chooser.isFinishing());
        // a new store reads the files again; without the kept account and session token, the
        // token cached on the SD card under the game id is what is left
        AccountStore fresh = new AccountStore(game);
        fresh.clearAccounts();
        fresh.clearSessionInfo();
        callback.user = null;
        // The same user id comes back with a new token, so the token cached on the card was enough
        // to find the guest again.
        guestLogin(R.id.netease_mpay__login_guest_login);
        waitUntil(() -> callback.user != null);
        assertEquals(first.userId, callback.user.userId);
        assertNotEquals(first.token, callback.user.token);
        // a tampered file reads as nothing
        File config = new File(StoragePaths.resolvePath("config.xml"));
        byte[] bytes = Files.readAllBytes(config.toPath());
        bytes[bytes.length / 2] ^= 1;
        Files.write(config.toPath(), bytes);
        assertNull(new AccountStore(game).getSession());
    }

    @Test
    public void guestLoginErrors() throws Exception {
        // an unknown device (1311) clears the session and every account
        keptAccount(game, "a@b.com");
        // A session with device id "unknown" sets up the unknown-device case; an account is kept
        // so that its removal can be seen.
        store.saveSession("unknown", new byte[16], "urs-unknown", "");
        Activity chooser = guestLogin(R.id.netease_mpay__login_guest_channel);
        // Failures from the guest channel show in channel_fail_reason; the guest button's show in
        // fail_reason below.
        waitUntil(() -> visibility(chooser, R.id.netease_mpay__login_channel_fail_reason) == View.VISIBLE);
        assertNull(store.getSession());
        assertNull(store.getLastAccount());
        // a stale guest token (1312) is dropped and the login retried without it
        keptAccount(game, null);
        // With the accounts cleared, the guest login can't reuse a kept account and must send the
        // stored guest token.
        store.clearAccounts();
        SessionInfo stale = new SessionInfo();
        stale.guestToken = "stale";
        store.saveSessionInfo(stale);
        guestLogin(R.id.netease_mpay__login_guest_login);
        waitUntil(() -> callback.user != null);
        assertNotEquals("stale", store.getSessionInfo().guestToken);
        // a network error keeps the stored guest token
        store.saveSessionInfo(stale);
        store.clearAccounts();
        callback.user = null;
        // Stopping the server turns the next guest login into a network error.
        server.stop();
        Activity offline = guestLogin(R.id.netease_mpay__login_guest_login);
        waitUntil(() -> visibility(offline, R.id.netease_mpay__login_fail_reason) == View.VISIBLE);
        assertEquals("stale", store.getSessionInfo().guestToken);
        assertNull(store.getLastAccount());
        assertNull(callback.user);
    }

    @Test
    public void startLoginLogsInWithTheStoredTokenOrOffersARetry() throws Exception {
        AccountInfo2 kept = keptAccount(game, "a@b.com");
        // With a URS account kept, startLogin logs in with the stored token and starts no screen.
        MpayApi api = api(game, new MpayConfig());
        api.startLogin(callback, null);
        waitUntil(() -> callback.user != null);
        assertEquals(kept.token, callback.user.token);
        assertEquals(1, callback.user.loginType);
        assertNull(shadowOf(game).getNextStartedActivity());

        // An expired token makes startLogin ask in a dialog; confirming removes the account and
        // starts the login screen.
        store.saveAccount(kept.userId, "a@b.com", "expired", 1, null, true, true);
        api.startLogin(callback, null);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        click(DialogInterface.BUTTON_POSITIVE);
        assertNull(store.getAccount("a@b.com", 1));
        assertEquals("login", shadowOf(game).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void callbacksArriveOnTheThreadThatMadeTheApi() throws Exception {
        // The MpayApi is built on this thread's looper, so its callbacks can be checked against
        // this thread.
        HandlerThread caller = new HandlerThread("caller");
        caller.start();
        // A Vector because callbacks are recorded on the delivering thread while the test thread
        // reads the list.
        List<Thread> answeredOn = new Vector<Thread>();
        // Each flow ends through a different method (onDialogFinish, onFinish, onLoginFail), and
        // each records the current thread.
        class Recorder extends RecordingCallback implements BackgroundAuthenticationCallback, PaymentCallback {
            public void onDialogFinish() { answeredOn.add(Thread.currentThread()); }
            public void onLoginFail(String error) { answeredOn.add(Thread.currentThread()); }
            public void onFinish(int code) { answeredOn.add(Thread.currentThread()); }
        }
        try {
            // One-slot array so the lambda can hand the API back to the test thread.
            MpayApi[] api = new MpayApi[1];
            // The API is constructed on the caller thread, which is the thread the callbacks are
            // expected on.
            new Handler(caller.getLooper()).post(() -> api[0] = new MpayApi(game, "g1", new MpayConfig()));
            waitUntil(() -> api[0] != null);
            api[0].startLogin(new Recorder(), null);
            // Backing out of the chooser ends the login dialog, the first record.
            next(game, MpayLoginActivity.class).onBackPressed();
            // an order without amount ends at once; a background login's page that closes fails it
            api[0].startPayment("u1", "t1", "o1", "http://pay.example/web", "gold", "100 gold", "0", 0, new Recorder());
            next(game, MpayActivity.class);
            api[0].startBackgroundLogin("1", new Recorder());
            Activity launcher = next(game, MpayLoginActivity.class);
            // answer returns the action-bar page's result to the launcher as it closes, failing
            // the background login for the third record.
            answer(launcher, next(launcher, MpayLoginActionBarActivity.class));
            waitUntil(() -> answeredOn.size() == 3);
            // All three records are the caller thread, none the main or test thread.
            assertEquals(Collections.nCopies(3, caller), answeredOn);
        } finally {
            // Quitting in finally stops the looper thread even when an assertion fails.
            caller.quit();
        }
    }
}
