/*
 * Tests the game's Java layer one entry point at a time. Each test starts with launch, which
 * clears the static state kept by JAVASDKControllerDelegate, OrderInfo, SdkMgr and LibGame so that
 * tests do not see each other's calls, and then builds XyqMobile. Answers to the game are posted
 * to the main thread, so played must run before the printed text is read. SdkMgr.calls records
 * which SDK methods were called. Channel, pay-channel and feature settings are system properties,
 * read at launch and cleared after each test by clearChannels.
 */
package mobile.xyq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.inmobi.commons.InMobi;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stub.game.LibGame;

/**
 * The game's Java layer: XyqMobile launched under Robolectric, the delegate's entry points called as the
 * native game calls them, and what reaches the stand-in libgame read back through LibGame.taken.
 */
@RunWith(RobolectricTestRunner.class)
public class XyqMobileTest {

    /**
     * Launches the game as a new process would: initSdk runs again (its static state is cleared)
     * with the given channel, a String of its own as a setting read at run time is.
     */
    private static ActivityController<XyqMobile> launch(String channel) {
        System.setProperty("ntunisdk.channel", new String(channel));
        // With the controller cleared, the next create runs initSdk again instead of reusing the
        // previous test's controller.
        JAVASDKControllerDelegate.mController = null;
        // Cached values are reset; getDeviceId, for one, keeps the first value it reads.
        JAVASDKControllerDelegate.deviceId = "";
        JAVASDKControllerDelegate.AccessToken = "";
        JAVASDKControllerDelegate.VivoSignature = "";
        OrderInfo.products.clear();
        SdkMgr.calls.clear();
        // taken empties what libgame has printed, so calling it here drops any leftovers from an
        // earlier test.
        LibGame.taken();
        return Robolectric.buildActivity(XyqMobile.class).setup();
    }

    /** Runs what waits on the main thread (the handler, the GL queue); returns what libgame printed. */
    private static String played() {
        ShadowLooper.idleMainLooper();
        return LibGame.taken();
    }

    /** Sets the SDK's order listener to one that only keeps the order it is given. */
    private static OrderInfo[] keepOrders() {
        // A one-element array lets the anonymous listener store the order where the caller can
        // read it after played.
        final OrderInfo[] kept = new OrderInfo[1];
        SdkMgr.getInst().setOrderListener(new OnOrderCheckListener() {
            public void orderCheckDone(OrderInfo order) {
                kept[0] = order;
            }
        }, 0);
        return kept;
    }

    @After
    public void clearChannels() {
        // Cleared so that the next test launches with no channel, pay channel or features unless
        // it sets them itself.
        System.clearProperty("ntunisdk.channel");
        System.clearProperty("ntunisdk.payChannel");
        System.clearProperty("ntunisdk.features");
    }

    @Test
    public void launchOnPlayStartsTheSdkAndWaitsForTheGame() {
        launch("play");
        assertEquals("play", JAVASDKControllerDelegate.GetPlatformID());
        // Launching on "play" shows the floating button.
        assertTrue(SdkMgr.calls.contains("ntSetFloatBtnVisible true"));
        // "play" logs in only when the game asks.
        assertEquals("", played());
        assertEquals(0, JAVASDKControllerDelegate.isLogined());
    }

    @Test
    public void launchOnAnotherChannelLogsInAtOnce() {
        // An empty channel reports its platform id as "empty" and logs in at launch.
        launch("");
        assertEquals("libgame: loginrecall(0)\n", played());
        assertEquals("empty", JAVASDKControllerDelegate.GetPlatformID());
        // The friend listener is only for "play".
        JAVASDKControllerDelegate.queryFriendList();
        assertEquals("", played());
    }

    @Test
    public void lifecycleReachesSdkEngineAndWebView() {
        ActivityController<XyqMobile> controller = launch("play");
        // Resume, pause and stop are forwarded to the SDK; stop pauses the engine and start
        // resumes it.
        assertTrue(SdkMgr.calls.contains("handleOnResume"));
        controller.pause().stop();
        assertTrue(SdkMgr.calls.contains("handleOnPause"));
        assertTrue(Cocos2dxHelper.paused);
        controller.start();
        assertFalse(Cocos2dxHelper.paused);

        final int[] request = {0};
        XyqMobile activity = controller.get();
        activity.setWebInst(new Cocos2dxWebView() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                request[0] = requestCode;
            }
        });
        // With a web view set, the request code is forwarded. After releaseWebInst, code 8 is not
        // forwarded, so the value stays 7.
        activity.onActivityResult(7, 0, null);
        assertEquals(7, request[0]);
        activity.releaseWebInst();
        activity.onActivityResult(8, 0, null);
        assertEquals(7, request[0]);
    }

    @Test
    public void orientationShowsGlViewAndEditTextOnlyInLandscape() throws Exception {
        XyqMobile activity = launch("play").get();
        View editText = (View) getField(activity, "mCocos2sxEdittext");
        // A copy is changed so that the activity's own configuration object is left as it is.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        activity.onConfigurationChanged(config);
        assertEquals(View.INVISIBLE, activity.getPublicGLView().getVisibility());
        assertEquals(View.INVISIBLE, editText.getVisibility());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(config);
        assertEquals(View.VISIBLE, activity.getPublicGLView().getVisibility());
        assertEquals(View.VISIBLE, editText.getVisibility());
    }

    private static Object getField(Object target, String name) throws Exception {
        // getDeclaredField finds only fields declared on the class it is called on, so the lookup
        // uses Cocos2dxActivity, where the field is declared, not the target's class.
        java.lang.reflect.Field field = Cocos2dxActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void logInReachesLoginRecallAndGivesTheSession() {
        launch("play");
        JAVASDKControllerDelegate.openLoginView();
        assertEquals("libgame: loginrecall(0)\n", played());
        // After loginrecall, isLogined is 1, and the session id and UIN come from the SDK's
        // SESSION and UIN properties.
        assertEquals(1, JAVASDKControllerDelegate.isLogined());
        assertNotNull(JAVASDKControllerDelegate.getSessionId());
        assertEquals(SdkMgr.getInst().getPropStr("SESSION"), JAVASDKControllerDelegate.getSessionId());
        assertEquals(SdkMgr.getInst().getPropStr("UIN"), JAVASDKControllerDelegate.getLoginUin());
    }

    @Test
    public void accountViewLeavesThroughLeaveSdkRecallAndPauseViewReachesSdk() {
        launch("play");
        JAVASDKControllerDelegate.openAccountView();
        // The stand-in's account centre is left at once, through the leave-SDK listener.
        assertEquals("libgame: leavesdkrecall(0)\n", played());
        JAVASDKControllerDelegate.openPauseView();
        // The pause view prints nothing; the call shows only in the record.
        assertTrue(SdkMgr.calls.contains("ntOpenPauseView"));
    }

    @Test
    public void logOutSwallowsOnlyTheGamesOwnNotice() {
        launch("play");
        JAVASDKControllerDelegate.openLoginView();
        played();
        JAVASDKControllerDelegate.logout();
        // The game's own logout prints nothing, yet it still leaves isLogined at 0.
        assertEquals("", played());
        assertEquals(0, JAVASDKControllerDelegate.isLogined());
        // A logout that the SDK starts reaches the game.
        SdkMgr.getInst().ntLogout();
        assertEquals("libgame: logoutrecall(0)\n", played());
    }

    @Test
    public void buyingAnswersUnpaidThroughCheckOrderRecall() {
        // Set before launch, because the pay channel is read when the game starts.
        System.setProperty("ntunisdk.payChannel", "play_telecom");
        launch("play");
        JAVASDKControllerDelegate.regProduct("p1", "Gold", 6f, 1);
        // The product's SDK id is stored under the pay channel's key; for p1 that id is "123".
        assertEquals("123", OrderInfo.products.get("p1").get("play_telecom"));
        JAVASDKControllerDelegate.regProduct2("p2", "Gems", 6f, 1, "mm", "g", "wo", "pl");
        Map<String, String> pids = new HashMap<String, String>();
        pids.put("mm_10086", "mm");
        pids.put("g_10086", "g");
        pids.put("wo_app", "wo");
        pids.put("play_telecom", "pl");
        // regProduct2's four ids are stored under four fixed channel keys, in argument order.
        assertEquals(pids, OrderInfo.products.get("p2"));
        JAVASDKControllerDelegate.buyProduct("o1", "p1", "Gold", 6f, 6f, 1);
        // The answer carries the order id, 1, and the pay channel.
        assertEquals("libgame: checkorderrecall(o1, 1, play_telecom)\n", played());
    }

    @Test
    public void friendsReachSetFriendList() {
        launch("play");
        SdkMgr.setFriends(Arrays.asList(new AccountInfo("friend1", true, 30), new AccountInfo("friend2", false, 0)));
        JAVASDKControllerDelegate.queryFriendList();
        // Each friend is written as name|flag|number followed by "##", including the last one.
        assertEquals("libgame: setFriendList(friend1|true|30##friend2|false|0##)\n", played());
    }

    @Test
    public void setUserInfoSetsSixFieldsAndUploads() {
        launch("play");
        JAVASDKControllerDelegate.SetUserInfo("u1|Hero|10|500");
        SdkMgr sdk = SdkMgr.getInst();
        // The four pipe-separated values fill UID, name, grade and balance; host id is set to "1"
        // and a server id is filled in as well.
        assertEquals("u1", sdk.getUserInfo("USERINFO_UID"));
        assertEquals("Hero", sdk.getUserInfo("USERINFO_NAME"));
        assertEquals("10", sdk.getUserInfo("USERINFO_GRADE"));
        assertEquals("1", sdk.getUserInfo("USERINFO_HOSTID"));
        assertNotNull(sdk.getUserInfo("SERVER_ID"));
        assertEquals("500", sdk.getUserInfo("USERINFO_BALANCE"));
        assertTrue(SdkMgr.calls.contains("ntUpLoadUserInfo"));

        SdkMgr.calls.clear();
        try {
            // String.split drops trailing empty strings, so "u1|Hero|10|" gives three elements.
            // Reading the fourth throws before any upload is made.
            JAVASDKControllerDelegate.SetUserInfo("u1|Hero|10|");
            fail("three fields were taken");
        } catch (ArrayIndexOutOfBoundsException expected) {
            assertFalse(SdkMgr.calls.contains("ntUpLoadUserInfo"));
        }
    }

    @Test
    public void quitExitsThroughTheSdk() {
        XyqMobile activity = launch("play").get();
        SdkMgr.calls.clear();
        JAVASDKControllerDelegate.QuitGame();
        // On "play", QuitGame calls exit without finishing the activity.
        assertEquals("[exit]", SdkMgr.calls.toString());
        assertFalse(activity.isFinishing());
        // Without the exit-view feature, tryExit exits the app, which finishes the activity.
        SdkMgr.calls.clear();
        activity.tryExit();
        assertEquals("[exit]", SdkMgr.calls.toString());
        // tryExit both calls exit and finishes the activity.
        assertTrue(activity.isFinishing());

        // On 360_assistant the exit view opens; the user confirming it exits the app.
        activity = launch("360_assistant").get();
        SdkMgr.calls.clear();
        JAVASDKControllerDelegate.QuitGame();
        // On this channel the exit view opens before exit, and the activity finishes.
        assertEquals("[ntOpenExitView, exit]", SdkMgr.calls.toString());
        assertTrue(activity.isFinishing());

        // The feature list is comma-separated, and FEATURE_EXIT_VIEW is found even when it is not
        // the first entry.
        System.setProperty("ntunisdk.features", "FEATURE_OTHER,FEATURE_EXIT_VIEW");
        activity = launch("play").get();
        SdkMgr.calls.clear();
        activity.tryExit();
        assertEquals("[ntOpenExitView, exit]", SdkMgr.calls.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitOn91OpensTheExitView() {
        launch("91_assistant");
        // The "91_assistant" channel reports "91" as its platform id.
        assertEquals("91", JAVASDKControllerDelegate.GetPlatformID());
        SdkMgr.calls.clear();
        JAVASDKControllerDelegate.QuitGame();
        assertEquals("[ntOpenExitView, exit]", SdkMgr.calls.toString());
    }

    @Test
    public void gettersAnswerFromTheSdk() {
        System.setProperty("ntunisdk.payChannel", "pay1");
        launch("play");
        assertEquals("play", JAVASDKControllerDelegate.GetPlatformID());
        assertEquals("pay1", JAVASDKControllerDelegate.GetPayChannel());
        String deviceId = SdkMgr.getInst().getPropStr("DEVICE_ID");
        assertEquals(deviceId, JAVASDKControllerDelegate.getDeviceId());
        // Read once, then cached.
        SdkMgr.getInst().setPropStr("DEVICE_ID", "other");
        assertEquals(deviceId, JAVASDKControllerDelegate.getDeviceId());
    }

    @Test
    public void withoutPayChannelThePlatformPaysAndNoSdkIdIsRegistered() {
        launch("play");
        // Without a pay-channel setting, the platform id is used as the pay channel.
        assertEquals("play", JAVASDKControllerDelegate.GetPayChannel());
        JAVASDKControllerDelegate.regProduct("p1", "Gold", 6f, 1);
        // With no pay channel set, the product gets an empty id map.
        assertTrue(OrderInfo.products.get("p1").isEmpty());
    }

    @Test
    public void channel360TakesUinFromTokenAndSendsItWithOrders() {
        launch("360_assistant");
        assertEquals("libgame: loginrecall(0)\n", played());
        // The part of the token before "|" becomes the SDK's UIN, while getLoginUin on this
        // channel stays "0". The whole token later travels as the order's etc field, and the
        // product name travels as its description.
        JAVASDKControllerDelegate.setAccessToken("42|tok");
        assertEquals("42", SdkMgr.getInst().getPropStr("UIN"));
        assertEquals("0", JAVASDKControllerDelegate.getLoginUin());
        OrderInfo[] kept = keepOrders();
        JAVASDKControllerDelegate.buyProduct("o1", "p1", "Gold", 6f, 6f, 1);
        played();
        assertEquals("42|tok", kept[0].getOrderEtc());
        assertEquals("Gold", kept[0].getOrderDesc());
    }

    @Test
    public void vivoAndWandoujiaOrders() {
        launch("nearme_vivo");
        // This channel does not log in at launch.
        assertEquals("", played());
        JAVASDKControllerDelegate.setVivoSignature("sig");
        OrderInfo[] kept = keepOrders();
        JAVASDKControllerDelegate.buyProduct("o1", "p1", "Gold", 6f, 6f, 1);
        played();
        // The signature set before buying becomes the order's etc field.
        assertEquals("sig", kept[0].getOrderEtc());

        launch("wandoujia");
        kept = keepOrders();
        JAVASDKControllerDelegate.buyProduct("o2", "p1", "Gold", 6f, 6f, 1);
        played();
        assertNull(kept[0].getOrderDesc());
        // On this channel the order carries neither a description nor an etc field.
        assertNull(kept[0].getOrderEtc());
    }

    @Test
    public void ucPlatformSendsOrderIdWithDescAndUinZero() {
        launch("uc_platform");
        played();
        assertEquals("0", JAVASDKControllerDelegate.getLoginUin());
        JAVASDKControllerDelegate.buyProduct("o1", "p1", "Gold", 6f, 6f, 1);
        // On this channel the order id and description are joined by "|", and the pay channel is
        // empty.
        assertEquals("libgame: checkorderrecall(o1|Gold, 1, )\n", played());
    }

    @Test
    public void initMobReportsAndStartsInMobiOnTheGlQueue() {
        launch("play");
        // Both static fields are cleared so that the assertions below see only this call's values.
        InMobi.initializedAppId = null;
        AdWordsConversionReporter.reportedConversionId = null;
        CGuangGaoHelper.InitMob();
        // InitMob posts its work rather than running it, so nothing is set until the main looper
        // runs.
        assertNull(InMobi.initializedAppId);
        ShadowLooper.idleMainLooper();
        assertEquals("YOUR_INMOBI_APP_ID", InMobi.initializedAppId);
        assertEquals("YOUR_CONVERSION_ID", AdWordsConversionReporter.reportedConversionId);
    }
}
