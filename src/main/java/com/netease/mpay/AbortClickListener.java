/*
 * Dialog button handler that cancels the points page by calling finishWithCancel on the fragment,
 * which it reaches through the session task and its web client.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class AbortClickListener implements DialogInterface.OnClickListener {
    final SessionUrlTask owner;

    AbortClickListener(SessionUrlTask instance) {
        owner = instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.owner.finishWithCancel();
    }
}
