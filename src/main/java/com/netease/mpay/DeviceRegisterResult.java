/*
 * Holds three of the values AccountStore.saveSession takes; imei is not among them.
 */
package com.netease.mpay;

/**
 * A device registration result; key is the decoded AES key.
 */
class DeviceRegisterResult {
    String deviceId;
    String ursDeviceId;
    byte[] key;
}
