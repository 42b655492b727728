// Stand-in for cocos2d-x's Cocos2dxActivity (org.cocos2dx.lib, the project's fork with mCocos2sxEdittext):
// only what the game's activity uses.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * The engine's activity: onCreate makes the GL view (which becomes Cocos2dxGLSurfaceView.getInstance())
 * and the edit text. Nothing is rendered.
 */
public class Cocos2dxActivity extends Activity {
    protected Cocos2dxGLSurfaceView mGLSurfaceView;
    protected View mCocos2sxEdittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mCocos2sxEdittext = new EditText(this);
    }
}
