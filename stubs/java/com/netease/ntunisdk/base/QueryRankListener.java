// Stand-in for the unified SDK's QueryRankListener (com.netease.ntunisdk.base): only the members the game calls.
package com.netease.ntunisdk.base;

import java.util.List;

public interface QueryRankListener {
    void onQueryRankFinished(List ranks);
    void onUpdateRankFinished(boolean success);
}
