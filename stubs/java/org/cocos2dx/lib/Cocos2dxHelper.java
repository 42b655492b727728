// Stand-in for cocos2d-x's Cocos2dxHelper (org.cocos2dx.lib): only what the game calls, no-op (no sound or sensors here).
package org.cocos2dx.lib;

/**
 * The engine's helper: resumes and pauses the engine's sound and sensors, which do not exist here.
 */
public class Cocos2dxHelper {
    public static void onResume() {
    }

    public static void onPause() {
    }
}
