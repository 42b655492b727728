/*
 * Repeating task that keeps the account field's autocomplete popup dismissed for a short window.
 * It stops once the timeout has passed, or once a popup that was seen showing has closed.
 * getInterval returns 1 for the first 25 ms after the start, 3 up to 100 ms, and 6 after that.
 */
package com.netease.mpay;

import android.os.SystemClock;

class DropDownDismisser extends com.netease.mpay.widget.RepeatingTask {

    final long startTime;
    final BindUrsLoginPage page;
    final long timeout;

    private boolean popupShown = false;
    private boolean popupClosed = false;

    DropDownDismisser(BindUrsLoginPage page, long startTime, long timeout) {

        this.page = page;
        this.startTime = startTime;
        this.timeout = timeout;
    }

    @Override
    protected long getInterval() {

        long msecs;

        if (SystemClock.elapsedRealtime() - startTime < 25) {
            msecs = 1;
        } else if (SystemClock.elapsedRealtime() - startTime < 100) {
            msecs = 3;
        } else {
            msecs = 6;
        }

        return msecs;
    }

    @Override
    protected boolean shouldStop() {

        return (SystemClock.elapsedRealtime() - startTime > timeout) || popupClosed;
    }

    @Override
    protected void onTick() {

        // popupClosed becomes true only on a tick that finds the popup hidden after an earlier
        // tick saw it showing. dismissDropDown is called on every tick regardless.
        if (page.ursInput.isPopupShowing()) {
            popupShown = true;
        } else if (popupShown) {
            popupClosed = true;
        }
        page.ursInput.dismissDropDown();
    }
}
