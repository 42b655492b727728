/*
 * Opens MpayLoginActionBarActivity for one of four points pages, chosen by type, each titled with
 * the points title and carrying the delegate's config under "3". Each type uses its own request
 * code, 2 to 5, so the delegate can tell the results apart. Any other type leaves intent null and
 * starts nothing.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class PointsLoginListener extends SafeClickListener {
    final GamePointsLoginDelegate flow;

    public PointsLoginListener(GamePointsLoginDelegate flow, int type) {
        this.flow = flow;
        this.type = type;
    }

    /**
     * Puts the delegate's game id under "2". buildArgsWithAccount takes the value from
     * the caller instead.
     */
    private Bundle buildArgs(String pageCode, String title) {
        Bundle args = new Bundle();
        args.putString("0", pageCode);
        args.putString("1", title);
        args.putString("2", flow.gameId);
        args.putSerializable("3", flow.mpayConfig);
        return args;
    }

    /**
     * Used for types 1 and 2, with the stored profile's guest or regular VIP rule text under "2".
     */
    private Bundle buildArgsWithAccount(String flag, String title, String account) {
        Bundle args = new Bundle();
        args.putString("0", flag);
        args.putString("1", title);
        args.putString("2", account);
        args.putSerializable("3", flow.mpayConfig);
        return args;
    }

    int type;

    @Override
    protected void onSafeClick(View view) {
        Intent intent = null;
        switch (type) {
        // Types 1 and 2 use mode "0" and flags "3" and "4"; types 3 and 4 use mode "1" and send
        // page code "0" or "1" along with the game id.
        case 1:
            intent = MpayLoginActionBarActivity.getLaunchIntent(flow.activity, "0", null);
            intent.putExtras(buildArgsWithAccount("3", flow.resources.getString(R.string.netease_mpay__login_points_title), flow.accountStore.getProfile().guestVipRule));
            flow.activity.startActivityForResult(intent, 2);
            break;
        case 2:
            intent = MpayLoginActionBarActivity.getLaunchIntent(flow.activity, "0", null);
            intent.putExtras(buildArgsWithAccount("4", flow.resources.getString(R.string.netease_mpay__login_points_title), flow.accountStore.getProfile().vipRule));
            flow.activity.startActivityForResult(intent, 3);
            break;
        case 3:
            intent = MpayLoginActionBarActivity.getLaunchIntent(flow.activity, "1", null);
            intent.putExtras(buildArgs("0", flow.resources.getString(R.string.netease_mpay__login_points_title)));
            flow.activity.startActivityForResult(intent, 4);
            break;
        case 4:
            intent = MpayLoginActionBarActivity.getLaunchIntent(flow.activity, "1", null);
            intent.putExtras(buildArgs("1", flow.resources.getString(R.string.netease_mpay__login_points_title)));
            flow.activity.startActivityForResult(intent, 5);
            break;
        }
    }
}
