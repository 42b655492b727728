/*
 * Listener that finishes the bind page with result 2, which its opener tells apart from cancel (1)
 * and a finished bind (0).
 */
package com.netease.mpay;

import android.view.View;

/**
 * Back button of the bind page: result 2, as a back press gives.
 */
class LaunchULoginClickListener implements View.OnClickListener {
    final BindUrsLoginPage page;

    LaunchULoginClickListener(BindUrsLoginPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.activity.setResult(2);
        page.activity.finish();
    }
}
