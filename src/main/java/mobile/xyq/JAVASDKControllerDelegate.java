/*
 * Bridges the game's native code and the NetEase unified SDK through one static controller.
 * initSdk must run first: it creates the controller, configures the SDK, normalizes the platform
 * and pay channel ids, and registers the controller as listener once init succeeds. Static methods
 * called by the game either query the SDK directly or post a Message to XyqMobile's
 * m_LuaCallHandler, so the SDK acts on the main thread. SDK callbacks go the other way: each is
 * queued onto the GL view's thread and handed to a native recall method. PlatformId and PayChannel
 * are set once in init and steer per-channel behaviour throughout.
 */
package mobile.xyq;

import android.os.Message;
import android.util.Log;

import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLeaveSdkListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.QueryFriendListener;
import com.netease.ntunisdk.base.QueryRankListener;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class JAVASDKControllerDelegate implements OnLoginDoneListener,OnOrderCheckListener,OnLogoutDoneListener,OnLeaveSdkListener
{
	/**
	 * Single shared controller, created only by the first initSdk call. logout, logoutEx and the
	 * finishInit callback dereference it, so initSdk must run before them.
	 */
	static JAVASDKControllerDelegate mController = null;
	// 浮点按钮8个位置
	public static final int FLOAT_BTN_POS_LEFT_TOP = 1;
	public static final int FLOAT_BTN_POS_LEFT_CENTER = 2;
	public static final int FLOAT_BTN_POS_LEFT_BOTTOM = 3;
	public static final int FLOAT_BTN_POS_RIGHT_TOP = 4;
	public static final int FLOAT_BTN_POS_RIGHT_CENTER = 5;
	public static final int FLOAT_BTN_POS_RIGHT_BOTTOM = 6;
	public static final int FLOAT_BTN_POS_CENTER_TOP = 7;
	public static final int FLOAT_BTN_POS_CENTER_BOTTOM = 8;

	/**
	 * Channel id from the SDK, normalized in initSdk and compared against channel names in many
	 * methods below to pick per-channel behaviour.
	 */
	static String PlatformId = " ";
	static String AccessToken = ""; //360AccessToken
	static String VivoSignature = ""; //vivoSignature
	static String PayChannel = " "; //玩家支付渠道
	public static String deviceId = ""; //获取手机deviceID
	protected JAVASDKControllerDelegate(){
	}

	public static void initSdk() {
		// This guard makes repeated calls no-ops, so the SDK is configured and initialized once
		// while mController stays set.
		if( mController == null ) {
			mController = new JAVASDKControllerDelegate();

			// Any exception during setup is only logged. mController is already set by then, so a
			// later call will not retry.
			try {
				SdkMgr.init(XyqMobile.getStaticInstance()); //SDK init
				SdkMgr.getInst().setPropStr("SDK_NAME", SdkMgr.getInst().getChannel());
				SdkMgr.getInst().setPropStr("APP_NAME", "wync");
				SdkMgr.getInst().setPropInt("SCR_ORIENTATION", 2);//横屏
				PlatformId = SdkMgr.getInst().getChannel();
				Log.i("sdk test example", "PlatformId:" + PlatformId);
				// For example, channel "91_assistant" becomes "91", which QuitGame treats as
				// needing the SDK exit view; an empty channel becomes "empty".
				if ( "91_assistant".equals(PlatformId) ) {
					PlatformId = "91";
				}
				if( "".equals(PlatformId) ) {
					PlatformId = "empty";
				}
				PayChannel = SdkMgr.getInst().getPayChannel();
				// An empty pay channel falls back to the normalized platform id, so GetPayChannel
				// and regProduct see the platform name instead.
				if( PayChannel.isEmpty() || "".equals(PayChannel)) {
					PayChannel = PlatformId;
				}
				SdkMgr.getInst().setGlView(Cocos2dxGLSurfaceView.getInstance()); //设置
				SdkMgr.getInst().setDebugMode(false);
				SdkMgr.getInst().ntInit(new OnFinishInitListener(){
					@Override
					public void finishInit(int code){
						Log.i("sdk test example", "onfinishInit:" + code);
						// The login, logout, order and leave listeners are registered only when init
						// reports code 0. On any other code, those events never reach this
						// controller.
						if ( code == 0 ) {
							SdkMgr.getInst().setLoginListener(mController,0);
							SdkMgr.getInst().setLogoutListener(mController,0);
							SdkMgr.getInst().setOrderListener(mController,0);
							SdkMgr.getInst().setLeaveSdkListener(mController,0);
							SdkMgr.getInst().getPropStr("SESSION");
							// Channels "play" and "nearme_vivo" skip the automatic login here; for
							// them, login starts when the game calls openLoginView.
							if( "play".equals(PlatformId) || "nearme_vivo".equals(PlatformId) ) {
								// do nothing
							}
							else {
								SdkMgr.getInst().ntLogin(); // login
								Log.i("Exception", "ntLogin, PlatformId:" + PlatformId);
							}
							SdkMgr.getInst().getPropStr("SESSION");
							SdkMgr.getInst().ntSetFloatBtnVisible(true);
							// Only the "play" channel gets friend and rank listeners, and all
							// their callbacks except the friend list one are empty.
							if ( "play".equals(PlatformId) ) {
							    //查询好友的权限
							    SdkMgr.getInst().setQueryFriendListener(
							    		new QueryFriendListener() {
											public void onIsDarenUpdated(boolean updated) {}
											public void onApplyFriendFinished(boolean success) {}
											public void onQueryAvailablesInviteesFinished(List invitees) {}
											public void onQueryFriendListFinished(List<AccountInfo> friendlist) {
												Log.i("Exception", "friendlist:" + friendlist);
												// Each friend is appended as
												// "accountId|inGame|rankScore##". For example, a1
												// (in game, score 50) and b2 (not, score 7) give
												// "a1|true|50##b2|false|7##", and an empty list
												// gives "".
												String friendEntries = new String();
												for (Iterator<AccountInfo> iterator = friendlist.iterator(); iterator.hasNext(); ) {
													AccountInfo friend = iterator.next();
													String accountid = friend.getAccountId();
													boolean inGame = friend.isInGame();
													int rankscore = friend.getRankScore();
													String entry = accountid + "|" + inGame + "|" + rankscore + "##";
													friendEntries +=  entry;
												}
												mController.queueFriendList(friendEntries);
											}
											public void onQueryFriendListInGameFinished(List friendlist) {}
											public void onQueryMyAccountFinished(AccountInfo accountinfo) {}
							    		}, 1);

							    SdkMgr.getInst().setQueryRankListener(
							    		new QueryRankListener() {
											public void onQueryRankFinished(List friendlist) {}
											public void onUpdateRankFinished(boolean success) {}
							    		}, 1);
							}
						}
						else { // init Fail!!!
							mController.showMsg("init SDK fail!!!");
						}
					}
				});
			} catch (Exception e) {
				Log.i("Exception", "onSdkMgr");
			}
		}
    }
	public static JAVASDKControllerDelegate sharedController() {
        return mController;
    }

	public void showMsg(String str) {

	}


	/**
	 * Set by logout and logoutEx so that the next logoutDone is swallowed instead of reaching the
	 * native side; it is cleared when consumed.
	 */
	private Boolean isselfLogout = false;
	@Override
	public void leaveSdk(int i) {
		// The code is copied to a final local for the runnable, which delivers it to native code
		// on the GL thread rather than on the SDK's calling thread.
		final int fi = i;
		XyqMobile.getStaticInstance().getPublicGLView().queueEvent(new Runnable() {
			@Override
			public void run() {leavesdkrecall(fi);}
		});
	}

	private void queueFriendList(String friendlist) {
		final String mfriendlist = friendlist;
		XyqMobile.getStaticInstance().getPublicGLView().queueEvent(new Runnable() {
			@Override
			public void run() {setFriendList(mfriendlist);}
		});
	}

	@Override
	public void logoutDone(int code) {
		// A logout that the game requested itself is consumed here without a native callback;
		// other logouts reach logoutrecall on the GL thread.
		if ( mController.isselfLogout ) {
			mController.isselfLogout = false;
	    }
	    else {
	    	final int val = code;
	    	XyqMobile.getStaticInstance().getPublicGLView().queueEvent(new Runnable() {

				@Override
				public void run() {
					logoutrecall(val);
				}

			});
	    }
	}

	@Override
	public void orderCheckDone(final OrderInfo order) {
		XyqMobile.getStaticInstance().getPublicGLView().queueEvent(new Runnable() {

			@Override
			public void run() {
				int tmpresult = order.getOrderStatus();
				Log.i("result", "payresult:" + tmpresult );

				if ("uc_platform".equals(PlatformId)){
					checkorderrecall(order.getOrderId() + "|" + order.getOrderDesc(), order.getOrderStatus(), order.getPayChannel());
				}
				else{
					checkorderrecall(order.getOrderId(), order.getOrderStatus(), order.getPayChannel());
				}
			}

		});
	}

	@Override
	public void loginDone(int code) {
		// The SESSION property is read here but only printed; native code receives just the result
		// code.
		String sid = SdkMgr.getInst().getPropStr("SESSION");
		System.out.print(sid);
    	final int i = code;
    	XyqMobile.getStaticInstance().getPublicGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				Log.i("Exception", "loginresult:" + i);
				loginrecall(i);
			}
		});
	}

	public static int isLogined(){
		if( SdkMgr.getInst().hasLogin() ) {
			return 1;
		}
		return 0;
	}

	public static void openPauseView() {
		SdkMgr.getInst().ntOpenPauseView();
	}

	public static String getSessionId(){
		return SdkMgr.getInst().getPropStr("SESSION");
	}

	public static String getLoginUin(){
		String uid="0";
		if ( "360_assistant".equals(PlatformId) || "uc_platform".equals(PlatformId) ) {
			uid = "0";
		}
		else
			uid = SdkMgr.getInst().getPropStr("UIN");
		return uid;
	}
	public static void switchAccount() {
	}
	/**
	 * This method and the open, logout and query methods below only post a message. XyqMobile's
	 * handler then makes the SDK call on the main thread.
	 */
	public static void openAccountView() {
		Message msg = new Message();
		msg.what = XyqMobile.HANDLER_LUAOPEN_ACCOUNTVIEW;
		XyqMobile.getStaticInstance().m_LuaCallHandler.sendMessage(msg);
	}
	public static void openLoginView() {
		Log.i("Exception", "openLoginView");
		Message msg = new Message();
		msg.what = XyqMobile.HANDLER_LUAOPEN_LOGINVIEW;
		XyqMobile.getStaticInstance().m_LuaCallHandler.sendMessage(msg);
	}
	public static void logout() {
		// The flag is set before posting so that the logoutDone triggered by this request is not
		// echoed back to native code.
		mController.isselfLogout = true;
		Message msg = new Message();
		msg.what = XyqMobile.HANDLER_LUAOPEN_LOGOUT;
		XyqMobile.getStaticInstance().m_LuaCallHandler.sendMessage(msg);
	}
	public static void logoutEx(){
		mController.isselfLogout = true;
		Message msg = new Message();
		msg.what = XyqMobile.HANDLER_LUAOPEN_LOGOUT;
		XyqMobile.getStaticInstance().m_LuaCallHandler.sendMessage(msg);
	}
	public static void queryFriendList() {
		Message msg = new Message();
		msg.what = XyqMobile.HANDLER_LUAOPEN_YIXINFRIEND;
		XyqMobile.getStaticInstance().m_LuaCallHandler.sendMessage(msg);
	}
	/**
	 * Builds an order and posts it to the handler, which runs ntCheckOrder; the result comes back
	 * through orderCheckDone. The description is left unset for "wandoujia". The extra field
	 * carries the 360 access token or the vivo signature, which must be set beforehand through
	 * setAccessToken or setVivoSignature.
	 */
	public static void buyProduct(String productOrder, String productID,String productName, float productPrice, float originalPrice, int productCount) {
		OrderInfo order = new OrderInfo(productID);
		order.setOrderId(productOrder);
		if ( !"wandoujia".equals(PlatformId) ){
			order.setOrderDesc(productName);
		}
		if ( "360_assistant".equals(PlatformId) ){
			order.setOrderEtc(AccessToken);
		}
		if( "nearme_vivo".equals(PlatformId) ) {
			order.setOrderEtc(VivoSignature);
		}

		Message msg = new Message();
		msg.what = XyqMobile.HANDLER_LUAOPEN_BUYPRODUCT;
		msg.obj = order;
		XyqMobile.getStaticInstance().m_LuaCallHandler.sendMessage(msg);
	}

	public static String regProduct(String productId, String productName, float price, int type) {
		// When the pay channel contains "play_telecom", the product is registered with an
		// SDK-specific id map; otherwise it is registered without one. Both branches return "".
		if (PayChannel.contains("play_telecom")) {
			Map<String,String> sdkPids = new HashMap<String, String>();
			sdkPids.put("play_telecom","123");
			OrderInfo.regProduct(productId, productName, price, type, sdkPids);
		}
		else{
			OrderInfo.regProduct(productId, productName, price, type);
		}
		return "";
	}

	/**
	 * Registers the product with ids for four pay SDKs, keyed by channel name, passing the given
	 * ids as they are.
	 */
	public static String regProduct2(String productId, String productName, float price, int type, String mmid, String gid, String woid, String playid) {
		Map<String,String> sdkPids = new HashMap<String, String>();
		sdkPids.put("mm_10086",mmid);
		sdkPids.put("g_10086", gid);
		sdkPids.put("wo_app", woid);
		sdkPids.put("play_telecom", playid);
		OrderInfo.regProduct(productId, productName, price, type, sdkPids);
		return "";
	}

	public static String getDeviceId() {
		// The id is fetched from the SDK while the field still holds its initial "" literal; after
		// that, the cached value is returned.
		if ( deviceId == "" ) {
			deviceId = SdkMgr.getInst().getPropStr("DEVICE_ID");
		}
		return deviceId;
	}
	public static String GetPlatformID() {
		return PlatformId;
	}

	public static String GetPayChannel() {
		return PayChannel;
	}
	public static String GetChannelByImsi() {
		Log.i("GetChannelByImsi","before_GetChannelByImsi");
		String tmpchannel = SdkMgr.getInst().getChannelByImsi();
		Log.i("GetChannelByImsi", tmpchannel);
		return tmpchannel;
	}
	public static void setAccessToken(String access) { //360AccessToken
		if ( "360_assistant".equals(PlatformId) ) {
			// For example, on 360 the access string "123|abc" sets UIN to "123" and the whole
			// string is kept as AccessToken for buyProduct. A string without '|' becomes UIN
			// whole, and other channels only store it.
			String[] parts = access.split("\\|");
			SdkMgr.getInst().setPropStr("UIN", parts[0]);
			AccessToken = access;
			Log.i("AccessToken", AccessToken);
		}
		else
			AccessToken = access;
	}
	public static void setVivoSignature(String vivoSignature) {
		VivoSignature = vivoSignature;
	}

	public static void setSessionId(String sessionId){
		SdkMgr.getInst().setPropStr("SESSION", sessionId);
	}

	public static void QuitGame() {
		Log.i("QuitGame","QuitGame_before");
		JAVASDKControllerDelegate.sharedController();
		// 360_assistant and 91 open the SDK's exit view; every other channel calls the SDK exit
		// directly.
		if ( !"360_assistant".equals(GetPlatformID()) ) {
			JAVASDKControllerDelegate.sharedController();
			if ( !"91".equals(GetPlatformID()) ) {
				SdkMgr.getInst().exit();
			} else {
				Log.i("QuitGame","ntOpenExitView");
				SdkMgr.getInst().ntOpenExitView();
			}
		} else {
			Log.i("QuitGame","ntOpenExitView");
			SdkMgr.getInst().ntOpenExitView();
		}
		Log.i("QuitGame","QuitGame_finish");
	}


	public static void SetUserInfo(String UserInfo) {
		// Expects at least four '|'-separated fields, uid|name|grade|balance, for example
		// "u1|hero|30|100"; fewer fields throw ArrayIndexOutOfBoundsException. Host id and server
		// id are fixed values.
		String[] userinfo = UserInfo.split("\\|");
		SdkMgr.getInst().setUserInfo("USERINFO_UID", userinfo[0]);
		SdkMgr.getInst().setUserInfo("USERINFO_NAME", userinfo[1]);
		SdkMgr.getInst().setUserInfo("USERINFO_GRADE", userinfo[2]);
		SdkMgr.getInst().setUserInfo("USERINFO_HOSTID", "1");
		SdkMgr.getInst().setUserInfo("SERVER_ID", "游戏统一服务器");
		SdkMgr.getInst().setUserInfo("USERINFO_BALANCE", userinfo[3]);
		SdkMgr.getInst().ntUpLoadUserInfo();
	}

	/**
	 * Implemented in native code. Each is called from a runnable queued on the GL view, never
	 * directly on an SDK callback thread.
	 */
	public native void leavesdkrecall(int i);
	public native void logoutrecall(int i);
	public native void checkorderrecall(String orderId, int orderStatus, String payChannel);
	public native void loginrecall(int i);
	public native void setFriendList(String friendlist);

}
