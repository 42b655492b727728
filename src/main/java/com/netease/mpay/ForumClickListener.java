/*
 * Opens the forum tool by launching MpayLoginActionBarActivity with the credential's title and URL
 * and the manager's config. The result comes back to the activity under request code 3.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class ForumClickListener extends SafeClickListener {

    ForumClickListener(ManageHandler outer, ResultHolder item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    protected void onSafeClick(View v) {
        Intent i = MpayLoginActionBarActivity.getLaunchIntent(outer.activity, "0", null);
        Bundle extras = new Bundle();
        extras.putString("0", "2");
        extras.putString("1", item.credential.title);
        extras.putString("2", item.credential.url);
        extras.putSerializable("3", outer.config);
        i.putExtras(extras);
        outer.activity.startActivityForResult(i, 3);
    }

    private ManageHandler outer;
    private ResultHolder item;
}
