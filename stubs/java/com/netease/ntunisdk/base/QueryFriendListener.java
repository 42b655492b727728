// Stand-in for the unified SDK's QueryFriendListener (com.netease.ntunisdk.base): only the members the game calls.
package com.netease.ntunisdk.base;

import java.util.List;

public interface QueryFriendListener {
    void onIsDarenUpdated(boolean updated);
    void onApplyFriendFinished(boolean success);
    void onQueryAvailablesInviteesFinished(List invitees);
    void onQueryFriendListFinished(List<AccountInfo> friends);
    void onQueryFriendListInGameFinished(List friends);
    void onQueryMyAccountFinished(AccountInfo account);
}
