/*
 * Derives a key for this app on this device from the device's ANDROID_ID.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

    /**
     * 16 bytes, stable for this app on this device: the MD5 of ANDROID_ID and the package name.
     * It is the key of the local encrypted files and, hex-encoded, the device's "mac" field.
     */
    public static byte[] getDeviceKey(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Adding the package name makes the key differ between apps on the same device. getBytes
        // uses the platform's default charset, so the bytes depend on that charset.
        return EncodeUtils.digest((androidId + context.getPackageName()).getBytes());
    }
}
