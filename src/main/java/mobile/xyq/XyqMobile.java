/*
 * Main game activity: it loads the native libraries, starts the unified SDK, and owns the
 * main-thread Handler that turns message codes from JAVASDKControllerDelegate into SDK calls.
 * onCreate must publish the static instance before initSdk runs, because the SDK controller
 * reaches the activity and its GL view through getStaticInstance. Lifecycle callbacks forward
 * resume and pause to the SDK and to the Cocos2d-x engine. Finishing the activity destroys the SDK
 * instance and ends the process.
 */
package mobile.xyq;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;

import im.yixin.sdk.api.IYXAPI;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class XyqMobile extends Cocos2dxActivity implements IWebviewHandler,OnExitListener {

	static {
        // The libraries load when the class initializes, before any native method of this class
        // can be called.
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("game");
    }

	private Configuration constconf;
	private int firstEnter = 0;
	private int firstPause = 2;
	private IWeiboShareAPI apiWB;
	private IYXAPI apiYX;
	private IWXAPI apiWX;
	protected Cocos2dxWebView webInst = null;
	@Override
	public void setWebInst( Cocos2dxWebView inst ){
		this.webInst = inst;
	}
	@Override
	public void releaseWebInst(){
		this.webInst = null;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are forwarded only while a web view is registered through setWebInst.
		if( this.webInst!=null ){
			this.webInst.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static String getSDCardWritablePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Message codes for m_LuaCallHandler; each one maps to a single SDK call in handleMessage.
	 */
	public static final int HANDLER_LUAOPEN_LOGINVIEW     = 1;
	public static final int HANDLER_LUAOPEN_ACCOUNTVIEW   = 2;
	public static final int HANDLER_LUAOPEN_LOGOUT        = 3;
	public static final int HANDLER_LUAOPEN_BUYPRODUCT    = 4;
	public static final int HANDLER_LUAOPEN_YIXINFRIEND   = 5;

	public Handler m_LuaCallHandler;
	public native void GameResume();
	public native void GamePause();
	static XyqMobile mainActivity = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		// Must be set before initSdk, which reaches the activity and its GL view through
		// getStaticInstance.
		mainActivity = this;

		JAVASDKControllerDelegate.sharedController();
		JAVASDKControllerDelegate.initSdk();
		SdkMgr.getInst().setExitListener(this, 2);

		// Created in onCreate without a Looper argument, so it binds to the main thread; every SDK
		// call below runs there, whichever thread sent the message.
		m_LuaCallHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_LUAOPEN_BUYPRODUCT:
					{
						// buyProduct sets obj, and the ntCheckOrder result comes back through
						// orderCheckDone.
						OrderInfo order = (OrderInfo)msg.obj;
						SdkMgr.getInst().ntCheckOrder(order);
					}
					break;
				case HANDLER_LUAOPEN_LOGINVIEW:
					SdkMgr.getInst().ntLogin();
					break;
				case HANDLER_LUAOPEN_ACCOUNTVIEW:
					SdkMgr.getInst().ntOpenManager();
					break;
				case HANDLER_LUAOPEN_LOGOUT:
					SdkMgr.getInst().ntLogout();
					break;
				case HANDLER_LUAOPEN_YIXINFRIEND:
					SdkMgr.getInst().ntQueryFriendList();
					break;
				default:
					break;
				}
			}

		};
	}

	public static XyqMobile getStaticInstance() {
        return mainActivity;
    }

	protected void onResume() {
		super.onResume();
		SdkMgr.getInst().handleOnResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The engine and GL view resume in onStart and pause in onStop, while the SDK is told in
		// onResume and onPause.
		Cocos2dxHelper.onResume();
    	mGLSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SdkMgr.getInst().handleOnPause();
	}

	@Override
	protected void onStop() {
		Cocos2dxHelper.onPause();
    	mGLSurfaceView.onPause();
		super.onStop();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("onDestroy","onDestroy Finish");
        // The SDK is torn down and the process ended with System.exit(0) only when the activity is
        // really finishing, not merely being recreated.
        if ( this.isFinishing() ){
        	Log.i("onDestroy","begin to destroyInst");
	        SdkMgr.destroyInst();
	        Log.i("onDestroy","destroyInst Finish");
	        
	        System.exit(0);
        }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {        
        super.onConfigurationChanged(newConfig);
		Log.i("--Main--","onConfigurationChanged");
		// The GL view and text field are visible only in landscape; in portrait both are made
		// invisible.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mGLSurfaceView != null) {
				mGLSurfaceView.setVisibility(View.VISIBLE);
			}

			if (mCocos2sxEdittext != null) {
				mCocos2sxEdittext.setVisibility(View.VISIBLE);
			}
		} else {
			if (mGLSurfaceView != null) {
				mGLSurfaceView.setVisibility(View.INVISIBLE);
			}
			if (mCocos2sxEdittext != null) {
				mCocos2sxEdittext.setVisibility(View.INVISIBLE);
			}
		}
    }

	public Cocos2dxGLSurfaceView getPublicGLView() {
		return mGLSurfaceView;
	}

	public void tryExit(){
		// Uses the SDK's exit view when the channel has that feature; otherwise exits at once.
		if ( SdkMgr.getInst().hasFeature("FEATURE_EXIT_VIEW") ) {
			SdkMgr.getInst().ntOpenExitView();
		}
	    else {
	    	exitApp();
	    }
	}

	@Override
	public void exitApp() {
		Log.i("exitApp", "before");
		// finish leads to onDestroy with isFinishing true, which then destroys the SDK instance
		// and ends the process.
		SdkMgr.getInst().exit();
		finish();
		Log.i("exitApp", "end");
	}
}
