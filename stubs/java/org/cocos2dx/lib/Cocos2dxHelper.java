// Stand-in for cocos2d-x's Cocos2dxHelper (org.cocos2dx.lib): only what the game calls; no sound or sensors here,
// it only keeps whether it is paused, for tests.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    /** Test hook: true after onPause until the next onResume. */
    public static boolean paused;

    public static void onResume() {
        paused = false;
    }

    public static void onPause() {
        paused = true;
    }
}
