package com.netease.mpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stub.server.SdkServer;

/**
 * Shared by the SDK tests: the server stand-in started for each test, a game activity and its
 * account store, and waiting for the SDK's background tasks.
 */
abstract class SdkTestSupport {
    static final String LOADING = "file:///android_asset/netease_mpay/loading.html";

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
        waitUntil(() -> store.getProfile().ursRegister != null);
        return api;
    }

    /**
     * Runs the main looper until the condition holds: tasks run on background threads and answer
     * through the main looper.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Waits until the AsyncTasks started so far have run their background part: they run one at a
     * time, in order.
     */
    static void waitForTasks() throws Exception {
        final boolean[] done = new boolean[1];
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitUntil(() -> done[0]);
    }

    /**
     * The activity that caller started last, created and resumed in its host class.
     */
    static <T extends Activity> T next(Activity caller, Class<T> host) {
        return Robolectric.buildActivity(host, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /**
     * Hands the finished child's result to caller's onActivityResult.
     */
    static void answer(Activity caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Keeps a logged-in account of game g1 as the last one, as the login tasks do (registering
     * the device first when no session is kept): a new guest when username is null, else URS
     * user username, created with password "secret".
     */
    static AccountInfo2 keptAccount(Context context, String username) throws ApiException {
        GameApiClient api = new GameApiClient(context, "g1");
        AccountStore store = new AccountStore(context);
        if (store.getSession() == null) {
            DeviceRegisterResult d = api.registerDevice(1, "mac", "model", 35, "480x800", "");
            store.saveSession(d.deviceId, d.key, d.ursDeviceId, "");
        }
        Session s = store.getSession();
        if (username == null) {
            LoginResult r = api.guestLogin(s.deviceId, s.key, null);
            store.saveAccount(r.userId, r.displayName, r.token, 2, null, true, true);
        } else {
            OAuthResult r = api.registerUser(s.deviceId, s.key, username, "secret", "", 0);
            store.saveAccount(r.userId, username, r.token, 1, null, true, true);
        }
        return store.getLastAccount();
    }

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
