/*
 * Plain record whose package-private fields package code sets and reads directly; Serializable
 * lets it be stored whole.
 */
package com.netease.mpay;

import java.io.Serializable;

/**
 * The device registration, stored by AccountStore: the device id, the AES key for encrypted
 * parameters, the URS device id and the telephony id (null until it has been read).
 */
class Session implements Serializable {
    String deviceId;
    byte[] key;
    String ursDeviceId;
    String imei;
}
