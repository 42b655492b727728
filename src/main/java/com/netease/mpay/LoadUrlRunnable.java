/*
 * Moves the points web client to stage 2 and resets its history-cleared flag. It then loads the
 * session url that is stored on the fragment.
 */
package com.netease.mpay;

class LoadUrlRunnable implements java.lang.Runnable {
    final SessionUrlTask owner;

    LoadUrlRunnable(SessionUrlTask instance) { owner = instance; }

    @Override
    public void run() {
        owner.owner.stage = 2;
        owner.owner.historyCleared = false;
        owner.owner.owner.webView.loadUrl(owner.owner.owner.loadedUrl);
    }
}
