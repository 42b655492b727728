/*
 * Process-wide settings held in mutable static fields, read from system properties once when the
 * class loads; later assignments replace them for every caller. baseUrl is null when mpay.baseUrl
 * is unset, and debugEnabled is true only when mpay.debug is "true", ignoring case.
 */
package com.netease.mpay;

/**
 * Server settings. baseUrl is the API root (start-up or tests assign it; by default it comes from
 * the system property mpay.baseUrl).
 */
public class ServerConfig {
    public static String baseUrl = System.getProperty("mpay.baseUrl");

    /**
     * UnionPay test mode and the EPay default host.
     */
    public static boolean debugEnabled = Boolean.getBoolean("mpay.debug");

    /**
     * The order page at this host and path means the user id or token was refused.
     */
    public static String errorIdTokenUrl = System.getProperty("mpay.errorIdTokenUrl", "");
}
