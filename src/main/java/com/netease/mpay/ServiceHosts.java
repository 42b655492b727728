/*
 * Hosts compared by EPayWebViewClient to detect phase 4; activeHost is reset to defaultHost when
 * debugging.
 */
package com.netease.mpay;

public final class ServiceHosts {
    public static String defaultHost = "pay.vendor.example";
    public static String activeHost = "pay.vendor.example";
}
