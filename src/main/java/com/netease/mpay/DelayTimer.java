/*
 * Repeating task that keeps dismissing the account field's drop-down until that drop-down has been
 * seen open and then closed, or until timeout has elapsed since start. start must come from
 * SystemClock.elapsedRealtime, because both checks compare against that clock.
 */
package com.netease.mpay;

import android.os.SystemClock;

import com.netease.mpay.widget.RepeatingTask;

class DelayTimer extends RepeatingTask {

    private UrsLoginPage outer;
    private boolean wasPopupShowing = false;
    private boolean finished = false;
    final long start;
    final long timeout;

    @Override
    protected long getInterval() {
        // The interval grows with elapsed time: 1 for the first 25 ms, 3 until 100 ms, then 6. For
        // example, 50 ms after start it returns 3.
        if (SystemClock.elapsedRealtime() - start < 25) {
            return 1;
        } else if (SystemClock.elapsedRealtime() - start < 100) {
            return 3;
        }
        return 6;
    }

    @Override
    protected boolean shouldStop() {
        return (SystemClock.elapsedRealtime() - start > timeout) || finished;
    }

    @Override
    protected void onTick() {
        // finished is set only on a tick that finds the popup closed after an earlier tick found
        // it open. A popup that never appears keeps the task running until timeout.
        if (outer.ursInput.isPopupShowing()) {
            wasPopupShowing = true;
        } else {
            if (wasPopupShowing) {
                finished = true;
            }
        }
        outer.ursInput.dismissDropDown();
    }

    DelayTimer(UrsLoginPage outer, long start, long timeout) {
        this.outer = outer;
        this.start = start;
        this.timeout = timeout;
    }
}
