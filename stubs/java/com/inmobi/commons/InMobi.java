// Stand-in for InMobi 4.x (com.inmobi.commons.InMobi): no ads here; it only keeps the app id for tests.
package com.inmobi.commons;

import android.app.Activity;

public class InMobi {
    public enum LOG_LEVEL { DEBUG }

    /** Test hook: the app id of the last initialize. */
    public static String initializedAppId;

    public static void initialize(Activity activity, String appId) {
        initializedAppId = appId;
    }

    public static void setLogLevel(LOG_LEVEL level) {
    }
}
