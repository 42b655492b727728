/*
 * Retry button handler for the failed-registration dialog. It starts a new DeviceLoginTask for the
 * same page, because an AsyncTask instance cannot be executed twice.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class RetryLoginListener2 implements DialogInterface.OnClickListener {

    final DeviceLoginTask task;

    RetryLoginListener2(DeviceLoginTask task) {

        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        new DeviceLoginTask(task.loginPage).execute();
    }

}
