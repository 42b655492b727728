/*
 * Dialog button handler for fatal web errors. It sets result code 4 on the activity it was given
 * and finishes that activity.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.DialogInterface;

final class FatalErrorListener implements DialogInterface.OnClickListener {
    final Activity activity;

    FatalErrorListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(4);
        activity.finish();
    }
}
