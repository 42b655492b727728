/*
 * Dialog button handler that abandons the device-registration login by finishing the login
 * activity with result code 4.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class AbortLoginListener implements DialogInterface.OnClickListener {


    final DeviceLoginTask task;

    AbortLoginListener(DeviceLoginTask task) {

        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        task.loginPage.activity.setResult(4);
        task.loginPage.activity.finish();
    }

}
