/*
 * Closes the login activity with result 1 when tapped, using a plain View.OnClickListener rather
 * than a SafeClickListener.
 */
package com.netease.mpay;

import android.view.View;

class SuccessClickListener implements View.OnClickListener {

    SuccessClickListener(UrsLoginPage outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.activity.setResult(1);
        outer.activity.finish();
    }

    private UrsLoginPage outer;
}
