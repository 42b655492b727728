/*
 * Per-game switches and web addresses, created with a reference to the GameApiClient that owns
 * them.
 */
package com.netease.mpay;

class GameConfig {
    final GameApiClient owner;
    boolean forum;
    boolean points;
    boolean share;
    String mobileRegister;
    String ursRegister;
    String vipRule;
    String guestVipRule;

    GameConfig(GameApiClient owner) {
        this.owner = owner;
    }
}
