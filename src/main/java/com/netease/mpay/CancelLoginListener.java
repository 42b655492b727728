/*
 * On click, ends the hosting activity with result code 2 and no data intent for its caller.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class CancelLoginListener extends SafeClickListener {
    final GamePointsLoginDelegate flow;
    CancelLoginListener(GamePointsLoginDelegate flow) {
        this.flow = flow;
    }

    @Override
    protected void onSafeClick(View view) {
        flow.activity.setResult(2);
        flow.activity.finish();
    }
}
