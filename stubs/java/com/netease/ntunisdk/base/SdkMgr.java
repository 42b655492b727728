// Stand-in for the unified SDK's SdkMgr (com.netease.ntunisdk.base): sign-in, billing and friends for the game,
// answered in this process. Only the members the game calls, plus the record calls.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's single instance. The channel, the pay channel and the channel's features come from
 * the system properties ntunisdk.channel, ntunisdk.payChannel and ntunisdk.features (a
 * comma-separated list; all "" when unset). Listeners are called on the calling thread: a login
 * gets a new session and uid, an order check answers not paid, a friend query answers the friends
 * that setFriends gave (none by default), and the exit view answers as a user confirming it.
 */
public class SdkMgr {
    private static SdkMgr inst;
    private static int loginCount = 0;

    /** Test hook: the calls that have no other visible effect, by name, in order. */
    public static final List<String> calls = new ArrayList<String>();

    private static List<AccountInfo> friends = new ArrayList<AccountInfo>();

    private final Map<String, String> props = new HashMap<String, String>();
    private final Map<String, String> userInfo = new HashMap<String, String>();
    private boolean loggedIn = false;
    private OnLoginDoneListener loginListener;
    private OnLogoutDoneListener logoutListener;
    private OnOrderCheckListener orderListener;
    private OnLeaveSdkListener leaveSdkListener;
    private OnExitListener exitListener;
    private QueryFriendListener friendListener;
    private QueryRankListener rankListener;

    public static void init(Context context) {
        inst = new SdkMgr();
        inst.props.put("DEVICE_ID", "device-" + UUID.randomUUID());
    }

    public static SdkMgr getInst() {
        return inst;
    }

    public static void destroyInst() {
        inst = null;
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public String getChannel() {
        return System.getProperty("ntunisdk.channel", "");
    }

    public String getPayChannel() {
        return System.getProperty("ntunisdk.payChannel", "");
    }

    /** No SIM card here, so no carrier channel. */
    public String getChannelByImsi() {
        return "";
    }

    public void setGlView(GLSurfaceView view) {
    }

    public void setDebugMode(boolean debug) {
    }

    public void ntInit(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    public void setLoginListener(OnLoginDoneListener listener, int mode) {
        loginListener = listener;
    }

    public void setLogoutListener(OnLogoutDoneListener listener, int mode) {
        logoutListener = listener;
    }

    public void setOrderListener(OnOrderCheckListener listener, int mode) {
        orderListener = listener;
    }

    public void setLeaveSdkListener(OnLeaveSdkListener listener, int mode) {
        leaveSdkListener = listener;
    }

    public void setExitListener(OnExitListener listener, int mode) {
        exitListener = listener;
    }

    public void setQueryFriendListener(QueryFriendListener listener, int mode) {
        friendListener = listener;
    }

    public void setQueryRankListener(QueryRankListener listener, int mode) {
        rankListener = listener;
    }

    /** Signs in at once with a new session and uid, then reports code 0. */
    public void ntLogin() {
        loginCount++;
        props.put("SESSION", UUID.randomUUID().toString());
        props.put("UIN", "uid" + loginCount);
        loggedIn = true;
        if (loginListener != null) {
            loginListener.loginDone(0);
        }
    }

    public void ntLogout() {
        loggedIn = false;
        props.remove("SESSION");
        if (logoutListener != null) {
            logoutListener.logoutDone(0);
        }
    }

    public boolean hasLogin() {
        return loggedIn;
    }

    /** Fills in the status (not paid) and the pay channel. */
    public void ntCheckOrder(OrderInfo order) {
        order.setOrderStatus(OrderInfo.ORDER_STATUS_NOT_PAID);
        order.setPayChannel(getPayChannel());
        if (orderListener != null) {
            orderListener.orderCheckDone(order);
        }
    }

    /** Test hook: the friends that a friend query answers. */
    public static void setFriends(List<AccountInfo> list) {
        friends = new ArrayList<AccountInfo>(list);
    }

    public void ntQueryFriendList() {
        if (friendListener != null) {
            friendListener.onQueryFriendListFinished(new ArrayList<AccountInfo>(friends));
        }
    }

    /** The account centre has no screen here: it is left at once, as a user closing it would. */
    public void ntOpenManager() {
        if (leaveSdkListener != null) {
            leaveSdkListener.leaveSdk(0);
        }
    }

    public void ntOpenPauseView() {
        calls.add("ntOpenPauseView");
    }

    public void ntOpenExitView() {
        calls.add("ntOpenExitView");
        if (exitListener != null) {
            exitListener.exitApp();
        }
    }

    public void ntSetFloatBtnVisible(boolean visible) {
        calls.add("ntSetFloatBtnVisible " + visible);
    }

    public boolean hasFeature(String feature) {
        return Arrays.asList(System.getProperty("ntunisdk.features", "").split(",")).contains(feature);
    }

    public void setUserInfo(String key, String value) {
        userInfo.put(key, value);
    }

    public String getUserInfo(String key) {
        return userInfo.get(key);
    }

    public void ntUpLoadUserInfo() {
        calls.add("ntUpLoadUserInfo");
    }

    public void exit() {
        calls.add("exit");
    }

    public void handleOnResume() {
        calls.add("handleOnResume");
    }

    public void handleOnPause() {
        calls.add("handleOnPause");
    }
}
