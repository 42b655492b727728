/*
 * Dialog button handler for proxy-authentication errors. It sets result code 4 on its activity and
 * finishes it.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.DialogInterface;

final class ProxyErrorListener implements DialogInterface.OnClickListener {
    final Activity activity;

    ProxyErrorListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(4);
        activity.finish();
    }
}
