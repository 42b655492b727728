/*
 * Runnable that finishes the ManageHandler's activity each time it is run.
 */
package com.netease.mpay;

class FinishRunnable implements Runnable {
    final ManageHandler outer;
    FinishRunnable(ManageHandler instance) {
        outer = instance;
    }

    @Override
    public void run() {
        outer.activity.finish();
    }
}
