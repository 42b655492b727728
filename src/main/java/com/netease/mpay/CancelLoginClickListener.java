/*
 * Cancels the login screen: the caller's callback is told the dialog finished, then the result is
 * set to canceled and the activity finishes.
 */
package com.netease.mpay;

import android.app.Activity;
import android.view.View;

/*package*/ class CancelLoginClickListener implements View.OnClickListener {

    final LoginPresenter owner;

    CancelLoginClickListener(LoginPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.callback.onDialogFinish();
        owner.activity.setResult(Activity.RESULT_CANCELED);
        owner.activity.finish();
    }

}
