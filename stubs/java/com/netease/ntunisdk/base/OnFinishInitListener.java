// Stand-in for the unified SDK's OnFinishInitListener (com.netease.ntunisdk.base): only the members the game calls.
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
