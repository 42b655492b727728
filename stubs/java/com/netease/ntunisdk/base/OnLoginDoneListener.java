// Stand-in for the unified SDK's OnLoginDoneListener (com.netease.ntunisdk.base): only the members the game calls.
package com.netease.ntunisdk.base;

public interface OnLoginDoneListener {
    void loginDone(int code);
}
