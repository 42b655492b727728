package com.netease.mpay;

// Logging is disabled; both methods do nothing.
public class LogUtil {
    public static final void logMessage(String message) {
    }

    /**
     * Exceptions passed here are discarded, so callers report failures through their return
     * values.
     */
    public static void logException(Throwable t) {
    }
}
