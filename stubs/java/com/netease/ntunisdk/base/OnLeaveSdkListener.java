// Stand-in for the unified SDK's OnLeaveSdkListener (com.netease.ntunisdk.base): only the members the game calls.
package com.netease.ntunisdk.base;

public interface OnLeaveSdkListener {
    void leaveSdk(int code);
}
