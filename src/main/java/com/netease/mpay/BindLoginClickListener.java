/*
 * Click handler that starts the login activity in its bind_login mode, passing the game id and
 * config, and waits for that activity's result.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class BindLoginClickListener extends SafeClickListener {
    final ManageHandler outer;

    BindLoginClickListener(ManageHandler instance) {
        outer = instance;
    }

    @Override
    protected void onSafeClick(View v) {
        Bundle options = new Bundle();
        options.putString("0", outer.gameId);
        options.putSerializable("1", outer.config);
        Intent intent = MpayLoginActivity.getLaunchIntent(outer.activity, "bind_login", options);
        // RESULT_FIRST_USER is 1, so the result comes back under request code 2.
        outer.activity.startActivityForResult(intent, Activity.RESULT_FIRST_USER + 1);

    }
}
