/*
 * Lets a web view attach to its host with setWebInst and detach with releaseWebInst.
 */
package mobile.xyq;

/**
 * Implemented by the activity that hosts the game's web view, so the web view can register itself
 * and receive the activity results.
 */
public interface IWebviewHandler {
	void setWebInst(Cocos2dxWebView inst);
	void releaseWebInst();
}
