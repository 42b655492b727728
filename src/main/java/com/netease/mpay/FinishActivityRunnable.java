/*
 * Finishes the presenter's activity when run. showDirectLogin posts it with a 100 ms delay.
 */
package com.netease.mpay;

/*package*/ class FinishActivityRunnable implements Runnable {

    final LoginPresenter owner;

    FinishActivityRunnable(LoginPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.finish();
    }
}
