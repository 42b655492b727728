/*
 * Posted with a short delay by PayLoaderWebClient. It loads the order page URL built from the
 * loader's fields and sets the client's loadState to 2, so later loading-page hits count as a
 * return.
 */
package com.netease.mpay;

class DelayedLoadRunnable implements Runnable {

    final PayLoaderWebClient client;

    DelayedLoadRunnable(PayLoaderWebClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.activity.webView.loadUrl(client.activity.buildPayUrl(
                client.activity.gameId,
                client.activity.orderParams.orderId,
                client.activity.userId,
                client.activity.userToken));
        client.loadState = 2;
    }
}
