/*
 * Finishes the login activity with result 2, a value distinct from the 1 set by
 * SuccessClickListener, so the caller can tell the two apart.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class SwitchLoginClickListener extends SafeClickListener {

    SwitchLoginClickListener(UrsLoginPage outer) {
        this.outer = outer;
    }

    @Override
    protected void onSafeClick(View v) {
        outer.activity.setResult(2);
        outer.activity.finish();
    }

    private UrsLoginPage outer;
}
