// Stand-in for the old Alipay SDK's PayTask (com.alipay.android.app.pay): billing answers cancelled unless a
// test has called setSuccessUrl.
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;

public class PayTask {
    private static String successUrl;

    private final Activity activity;
    private final OnPayListener listener;

    public interface OnPayListener {
        void onPaySuccess(Context context, String result, String memo, String url);
        void onPayFailed(Context context, String result, String memo, String url);
    }

    public PayTask(Activity activity, OnPayListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Test setter: the signed url of the next payments; null brings back the cancelled answer. */
    public static void setSuccessUrl(String url) {
        successUrl = url;
    }

    public void pay(String orderInfo) {
        if (successUrl == null) {
            listener.onPayFailed(activity, "resultStatus={6001};memo={cancelled};result={}", "cancelled", "");
        } else {
            listener.onPaySuccess(activity, "resultStatus={9000};memo={};result={" + successUrl + "}", "", successUrl);
        }
    }
}
