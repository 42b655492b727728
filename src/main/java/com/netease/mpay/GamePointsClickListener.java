/*
 * Click handler that opens the game points screen. For login type 2 it starts the screen at once,
 * with true under key "1". For any other type it first fetches VIP info in a VipInfoTask, which
 * opens the screen itself on success.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class GamePointsClickListener extends SafeClickListener {
    final ManageHandler outer;

    GamePointsClickListener(ManageHandler instance) {
        outer = instance;
    }

    @Override
    protected void onSafeClick(View v) {
        if (outer.account.loginType == 2) {
            Bundle options = new Bundle();
            options.putString("0", outer.gameId);
            options.putBoolean("1", true);
            options.putSerializable("8", outer.config);
            Intent intent = MpayLoginActivity.getLaunchIntent(outer.activity, "game_points", options);
            // RESULT_FIRST_USER + 3 gives request code 4, the same code VipInfoTask uses.
            outer.activity.startActivityForResult(intent, Activity.RESULT_FIRST_USER + 3);
        } else {
            // VipInfoTask's constructor sets the static vipInfoLoading flag and its result handler
            // clears it, so repeated taps during a fetch do nothing.
            if (ManageHandler.vipInfoLoading) {
                return;
            }

            new VipInfoTask(outer, outer.activity).execute();
        }
    }
}
