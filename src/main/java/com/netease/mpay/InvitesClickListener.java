/*
 * Click handler that opens the action-bar login activity in its "1" mode for the invites page and
 * waits for a result under request code RESULT_FIRST_USER + 4, which is 5.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class InvitesClickListener extends SafeClickListener {
    final ManageHandler outer;

    InvitesClickListener(ManageHandler instance) {
        outer = instance;
    }

    @Override
    protected void onSafeClick(View v) {
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(outer.activity, "1", null);
        Bundle opts = new Bundle();
        // These keys match what PointsWebFragment.handlePostCreate reads: "0" page code, "1"
        // title, "2" game id, "3" config. Page code "2" maps to "sharing" in
        // PointsWebClient.toPageName.
        opts.putString("0", "2");
        opts.putString("1", outer.resources.getString(R.string.netease_mpay__login_invites_title));
        opts.putString("2", outer.gameId);
        opts.putSerializable("3", outer.config);
        intent.putExtras(opts);
        outer.activity.startActivityForResult(intent, Activity.RESULT_FIRST_USER + 4);
    }
}
