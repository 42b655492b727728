/*
 * Repeating task that keeps the account field's auto-opened suggestion list closed: every tick
 * dismisses the dropdown. Polling ends once the list has been seen open and then closed, or once
 * the timeout passes. Ticks come quickly at first and slow down over time.
 */
package com.netease.mpay;

import android.os.SystemClock;

class DropdownPollTask extends com.netease.mpay.widget.RepeatingTask {
    final UrsLoginDelegate loginPage;
    final long startTime;
    final long timeoutMillis;
    private boolean dismissRequested = false;
    private boolean popupWasShowing = false;

    DropdownPollTask(UrsLoginDelegate loginPage, long startTime, long timeoutMillis) {
        this.loginPage = loginPage;
        this.startTime = startTime;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    protected long getInterval() {
        // Elapsed time since start picks the interval: at 10 ms it returns 1, at 60 ms it returns
        // 3, and at 150 ms it returns 6.
        if (SystemClock.elapsedRealtime() - startTime < 25) {
            return 1;
        } else if (SystemClock.elapsedRealtime() - startTime < 100) {
            return 3;
        } else {
            return 6;
        }
    }

    @Override
    protected boolean shouldStop() {
        return SystemClock.elapsedRealtime() - startTime > timeoutMillis || dismissRequested;
    }

    @Override
    protected void onTick() {
        /*
         * Keep dismissing the auto-popped dropdown list; stop once it has been shown and
         * then closed.
         */
        if (loginPage.ursInput.isPopupShowing()) {
            popupWasShowing = true;
        } else if (popupWasShowing) {
            dismissRequested = true;
        }

        loginPage.ursInput.dismissDropDown();
    }
}
