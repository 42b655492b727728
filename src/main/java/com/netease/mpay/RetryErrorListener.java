/*
 * Dialog button handler used as the abort button for retriable web errors. It sets result code 4
 * and finishes the activity.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.DialogInterface;

final class RetryErrorListener implements DialogInterface.OnClickListener {
    final Activity activity;

    RetryErrorListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(4);
        activity.finish();
    }
}
