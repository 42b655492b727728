// Stand-in for InMobi 4.x (com.inmobi.commons.InMobi): no ads here, no-op.
package com.inmobi.commons;

import android.app.Activity;

public class InMobi {
    public enum LOG_LEVEL { DEBUG }

    public static void initialize(Activity activity, String appId) {
    }

    public static void setLogLevel(LOG_LEVEL level) {
    }
}
