/*
 * Quit button of the leave-login confirmation. It finishes the login activity with result code 4.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class WeiboQuitListener implements DialogInterface.OnClickListener {

    final WeiboLoginPage page;

    WeiboQuitListener(WeiboLoginPage page) {

        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        page.activity.setResult(4);
        page.activity.finish();
    }

}
