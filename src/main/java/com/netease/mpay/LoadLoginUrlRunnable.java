/*
 * Posted by DeviceLoginTask after a successful registration. It loads the OAuth URL built from the
 * registered device id and key, then sets pageLoaded so onPageFinished does not start the load
 * again.
 */
package com.netease.mpay;

class LoadLoginUrlRunnable implements Runnable {

    final DeviceLoginTask task;
    final DeviceRegisterResult result;

    LoadLoginUrlRunnable(DeviceLoginTask task, DeviceRegisterResult result) {

        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {

        task.loginPage.webView.loadUrl(task.loginPage.buildOauthUrl(task.loginPage.gameId, result.deviceId, result.key));
        task.loginPage.pageLoaded = true;
    }
}
