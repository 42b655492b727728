// Stand-in for the unified SDK's OnExitListener (com.netease.ntunisdk.base): only the members the game calls.
package com.netease.ntunisdk.base;

public interface OnExitListener {
    void exitApp();
}
