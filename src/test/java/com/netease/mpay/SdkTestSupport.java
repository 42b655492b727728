/*
 * setUp gives each test a fresh SdkServer, a FragmentActivity as the game and an AccountStore on
 * it. tearDown drains queued AsyncTasks before stopping the server, so none of them runs against a
 * stopped server. SDK work runs on background threads and answers on the main looper, so every
 * wait idles that looper in a loop until a condition holds or 30 seconds pass. Screens are reached
 * by building the activity from the intent a caller started. Results go back through
 * receiveResult.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.server.SdkServer;

/**
 * Shared by the SDK tests: the server stand-in started for each test (stopped to play a network
 * without it, server.start() brings it back with its state), a game activity and its account
 * store, waiting for the SDK's background tasks, and playing screens, dialogs and web pages.
 */
abstract class SdkTestSupport {
    /**
     * Every SDK web page loads this asset first; playLoading asserts it before playing it.
     */
    static final String LOADING = "file:///android_asset/netease_mpay/loading.html";
    static final String URS_SUCCESS = "mpayjs://oauth/urs/success?id=42&token=t42&display_username=a%40b.com&login_type=1";

    SdkServer server;
    FragmentActivity game;
    AccountStore store;
    RecordingCallback callback = new RecordingCallback();

    @Before
    public void setUp() throws Exception {
        server = startServer();
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Robolectric's default network has no type name, which GameApiClient reads on network
        // errors (a device always has one); with no active network it reads none.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        store = new AccountStore(game);
    }

    /**
     * Lets the tasks still queued finish against the server before it stops.
     */
    @After
    public void tearDown() throws Exception {
        waitForTasks();
        server.stop();
    }

    /**
     * Starts the server stand-in and points the SDK at it.
     */
    static SdkServer startServer() throws java.io.IOException {
        SdkServer server = new SdkServer();
        // baseUrl is static, so every client made after this uses the new server; tests reassign
        // it after each restart.
        ServerConfig.baseUrl = server.start();
        return server;
    }

    /**
     * Makes the MpayApi of game "g1" and waits until the game config it fetches is stored: the
     * store is written on the main thread while tasks read it in the background.
     */
    static MpayApi api(Activity game, MpayConfig config) throws Exception {
        MpayApi api = new MpayApi(game, "g1", config);
        AccountStore store = new AccountStore(game);
        // ursRegister becoming non-null is taken as the sign that the fetched config is stored.
        waitUntil(() -> store.getProfile().ursRegister != null);
        return api;
    }

    /**
     * Runs the main looper until the condition holds: tasks run on background threads and answer
     * through the main looper.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper once, checks, then sleeps 10 ms so background threads
        // progress; an exception from the condition ends the wait at once.
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30); System.nanoTime() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Waits until the AsyncTasks started so far have run, their answers on the main looper too:
     * they run one at a time, in order.
     */
    static void waitForTasks() throws Exception {
        final boolean[] done = new boolean[1];
        // SERIAL_EXECUTOR runs tasks one at a time in order, so once this marker has run every
        // task queued before it has too; the last idle runs what they posted.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitUntil(() -> done[0]);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The activity that caller started last (for a result or not), taken off both of Robolectric's
     * lists of started activities, created and resumed in its host class.
     */
    static <T extends Activity> T next(Activity caller, Class<T> host) {
        // Both lists lose this activity, so a later getNextStartedActivityForResult on caller does
        // not return it again.
        shadowOf(caller).getNextStartedActivityForResult();
        return Robolectric.buildActivity(host, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** Opens the chooser of game g1 with these login options, as MpayApi does. */
    Activity chooser(int loginOptions) {
        MpayConfig config = new MpayConfig();
        config.mLoginOptions = loginOptions;
        // The chooser is opened with no config wait, unlike openCentre.
        MpayApi.startAuthenticationActivty(game, "g1", config, callback, null);
        return next(game, MpayLoginActivity.class);
    }

    /** Opens the account centre through MpayApi once the game config is stored. */
    Activity openCentre(MpayConfig config, AuthenticationCallback callback) throws Exception {
        api(game, config).startManagement(callback);
        return next(game, MpayLoginActivity.class);
    }

    /** A config with the forum, points and invites tools on. */
    static MpayConfig allTools() {
        MpayConfig config = new MpayConfig();
        config.mForumUrl = "http://forum.example/";
        config.mForumTitle = "Forum";
        config.mGamePointsEnabled = true;
        config.mGameInvitesEnabled = true;
        return config;
    }

    static void assertClosedWith(int result, Activity host) {
        assertTrue(host.isFinishing());
        assertEquals(result, shadowOf(host).getResultCode());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Hands the finished child's result to caller's onActivityResult.
     */
    static void answer(Activity caller, Activity child) {
        // The child's own intent, the one caller started, identifies the request, so the child
        // must be built from that intent, as next does.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * The message of the last alert dialog, if any.
     */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has shown, so awaitMessage keeps polling.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static void awaitMessage(final String text) throws Exception {
        waitUntil(() -> text.equals(message()));
    }

    /**
     * Clicks a button of the last alert dialog (its listener runs through the main looper), then
     * forgets the dialog.
     */
    static void click(int button) {
        // Needs a shown dialog; after reset, message() and later waits no longer see it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.reset();
    }

    /** The WebView of the login, points and web pages. */
    static WebView web(Activity page) {
        return page.findViewById(R.id.netease_mpay__login_web_page);
    }

    /** The page reaches url, as a link or a redirect would take it there; true if the page keeps it. */
    static boolean navigate(Activity page, String url) {
        // Calls the client's shouldOverrideUrlLoading directly, as a WebView would before
        // following a link.
        return shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), url);
    }

    /**
     * Plays the engine: the loading page the WebView shows starts and finishes; then waits for the
     * page's next URL (see waitForLoad), which starts too. Returns that URL.
     */
    static String playLoading(WebView web) throws Exception {
        assertEquals(LOADING, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Both callbacks are played for LOADING; the next URL only gets onPageStarted.
        client.onPageStarted(web, LOADING, null);
        client.onPageFinished(web, LOADING);
        String url = waitForLoad(web, LOADING);
        client.onPageStarted(web, url, null);
        return url;
    }

    /**
     * Runs the main looper 33 ms at a time (the delay of the pages' next loads) until the WebView
     * loads another URL than before (after any task it started), a dialog shows or the page ends;
     * returns the URL loaded last.
     */
    static String waitForLoad(final WebView web, final String before) throws Exception {
        waitUntil(() -> {
            // This 33 ms comes on top of waitUntil's own idle so delayed loads come due; a dialog
            // or finishing page ends the wait, and if nothing loaded the URL returned equals
            // before.
            ShadowLooper.idleMainLooper(33, TimeUnit.MILLISECONDS);
            return !before.equals(shadowOf(web).getLastLoadedUrl()) || ShadowAlertDialog.getLatestAlertDialog() != null
                    || ((Activity) web.getContext()).isFinishing();
        });
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Keeps a logged-in account of game g1 as the last one, as the login tasks do (registering
     * the device first when no session is kept): a new guest when username is null, else URS
     * user username, created with password "secret".
     */
    static AccountInfo2 keptAccount(Context context, String username) throws ApiException {
        GameApiClient api = new GameApiClient(context, "g1");
        AccountStore store = new AccountStore(context);
        // A device session is registered once and reused by later calls.
        if (store.getSession() == null) {
            DeviceRegisterResult d = api.registerDevice(1, "mac", "model", 35, "480x800", "");
            store.saveSession(d.deviceId, d.key, d.ursDeviceId, "");
        }
        Session s = store.getSession();
        if (username == null) {
            // Guests are saved with login type 2 and URS users with 1, the values the tests use
            // when they rewrite an account.
            LoginResult r = api.guestLogin(s.deviceId, s.key, null);
            store.saveAccount(r.userId, r.displayName, r.token, 2, null, true, true);
        } else {
            OAuthResult r = api.registerUser(s.deviceId, s.key, username, "secret", "", 0);
            store.saveAccount(r.userId, username, r.token, 1, null, true, true);
        }
        return store.getLastAccount();
    }

    /**
     * Each callback only records what it got; tests poll these fields, and nothing resets them
     * between calls.
     */
    static class RecordingCallback implements AuthenticationCallback {
        User user;
        User boundUser;
        String loggedOut;
        boolean finished;
        public void onLoginSuccess(User user) { this.user = user; }
        public void onDialogFinish() { finished = true; }
        public void onLogout(String userId) { loggedOut = userId; }
        public void onGuestBindSuccess(User user) { boundUser = user; }
    }
}
