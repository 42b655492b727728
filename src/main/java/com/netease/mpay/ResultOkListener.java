/*
 * On click, ends the hosting activity with result code 1 and no data intent.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class ResultOkListener extends SafeClickListener {
    final GamePointsLoginDelegate flow;

    ResultOkListener(GamePointsLoginDelegate flow) {
        this.flow = flow;
    }

    @Override
    protected void onSafeClick(View view) {
        flow.activity.setResult(1);
        flow.activity.finish();
    }
}
