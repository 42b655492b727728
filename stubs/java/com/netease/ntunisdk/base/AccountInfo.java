// Stand-in for the unified SDK's AccountInfo (com.netease.ntunisdk.base): a friend entry of a friend query.
package com.netease.ntunisdk.base;

public class AccountInfo {
    private final String accountId;
    private final boolean inGame;
    private final int rankScore;

    public AccountInfo(String accountId, boolean inGame, int rankScore) {
        this.accountId = accountId;
        this.inGame = inGame;
        this.rankScore = rankScore;
    }

    public String getAccountId() {
        return accountId;
    }

    public boolean isInGame() {
        return inGame;
    }

    public int getRankScore() {
        return rankScore;
    }
}
