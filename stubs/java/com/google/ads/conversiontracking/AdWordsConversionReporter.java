// Stand-in for the AdWords conversion-tracking SDK (com.google.ads.conversiontracking): no reporting here;
// it only keeps the conversion id for tests.
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter {
    /** Test hook: the conversion id of the last report. */
    public static String reportedConversionId;

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean repeatable) {
        reportedConversionId = conversionId;
    }
}
