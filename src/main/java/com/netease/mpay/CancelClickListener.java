/*
 * Click handler that tells the callback the dialog is done, then ends the activity with
 * RESULT_CANCELED.
 */
package com.netease.mpay;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class CancelClickListener extends SafeClickListener {
    final ManageHandler outer;

    CancelClickListener(ManageHandler instance) {
        outer = instance;
    }

    @Override
    protected void onSafeClick(View v) {
        outer.callback.onDialogFinish();
        outer.activity.setResult(Activity.RESULT_CANCELED);
        outer.activity.finish();
    }
}
