// Stand-in for the UnionPay plugin's UPPayAssistEx (com.unionpay): billing answers "cancel" unless a test has
// called setPayResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;
    private static String payResult = "cancel";

    /** Test setter: the pay_result the pay activity answers ("success", "fail", "cancel", ...). */
    public static void setPayResult(String result) {
        payResult = result;
    }

    public static String getPayResult() {
        return payResult;
    }

    public static int startPayByJAR(Activity activity, Class payActivity, String spId, String sysProvider,
            String tn, String mode) {
        activity.startActivityForResult(
                new Intent(activity, payActivity).putExtra("tn", tn).putExtra("mode", mode), REQUEST_CODE);
        return 0;
    }
}
