// Stand-in for the unified SDK's OnLogoutDoneListener (com.netease.ntunisdk.base): only the members the game calls.
package com.netease.ntunisdk.base;

public interface OnLogoutDoneListener {
    void logoutDone(int code);
}
