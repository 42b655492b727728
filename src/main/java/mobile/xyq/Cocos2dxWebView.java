/*
 * Receiver the hosting activity hands forwarded activity results to through onActivityResult.
 */
package mobile.xyq;

import android.content.Intent;

/**
 * The game's web view. XyqMobile forwards its activity results here once the web view has
 * registered itself through IWebviewHandler.setWebInst.
 */
public class Cocos2dxWebView {
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
