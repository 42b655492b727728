// Stand-in for Crashlytics 1.x (com.crashlytics.android.Crashlytics): no crash reporting here, no-op.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
    public static void start(Context context) {
    }
}
