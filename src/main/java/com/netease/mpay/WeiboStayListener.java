/*
 * Continue button of the leave-login confirmation. It does nothing, so the dialog just closes and
 * login goes on.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class WeiboStayListener implements DialogInterface.OnClickListener {


    final WeiboLoginPage page;

    WeiboStayListener(WeiboLoginPage page) {

        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }


}
