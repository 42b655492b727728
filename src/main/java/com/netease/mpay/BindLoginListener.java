/*
 * On click, opens MpayLoginActivity in its "bind_login" mode with the delegate's game id under "0"
 * and its config under "1", and waits for a result under request code 1.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class BindLoginListener extends SafeClickListener {
    final GamePointsLoginDelegate flow;
    BindLoginListener(GamePointsLoginDelegate flow) {
        this.flow = flow;
    }

    @Override
    protected void onSafeClick(View view) {
        final Bundle args = new Bundle();
        args.putString("0", flow.gameId);
        args.putSerializable("1", flow.mpayConfig);
        Intent intent = MpayLoginActivity.getLaunchIntent(flow.activity, "bind_login", args);
        flow.activity.startActivityForResult(intent, 1);
    }
}
