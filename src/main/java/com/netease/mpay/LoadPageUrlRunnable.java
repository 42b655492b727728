/*
 * Posted by WeiboWebViewClient when AccountStore already holds a session. It loads the OAuth URL
 * for that device id and key, then sets pageLoaded so the loading page does not trigger it again.
 */
package com.netease.mpay;

class LoadPageUrlRunnable implements Runnable {

    final WeiboWebViewClient client;
    final Session loginParams;

    LoadPageUrlRunnable(WeiboWebViewClient client, Session loginParams) {

        this.client = client;
        this.loginParams = loginParams;
    }

    @Override
    public void run() {

        client.page.webView.loadUrl(client.page.buildOauthUrl(
                client.page.gameId, loginParams.deviceId, loginParams.key
        ));
        client.page.pageLoaded = true;
    }
}
