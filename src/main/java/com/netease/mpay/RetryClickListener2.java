/*
 * Dialog button handler that retries a failed session url fetch with a new SessionUrlTask for the
 * same client, page type and url. A new task is needed because an AsyncTask can execute only once.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class RetryClickListener2 implements DialogInterface.OnClickListener {
    final SessionUrlTask owner;

    RetryClickListener2(SessionUrlTask instance) {
        owner = instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new SessionUrlTask(owner.owner, owner.pageType, owner.url).execute();
    }
}
