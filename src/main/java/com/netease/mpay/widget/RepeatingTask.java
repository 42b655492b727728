/*
 * Keeps one pending post on the main looper: each run checks shouldStop, calls onTick, then
 * re-posts itself after getInterval, so the loop ends the first time shouldStop returns true.
 */
package com.netease.mpay.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeats onTick on the main thread, waiting getInterval() ms between ticks, until shouldStop()
 * is true. It starts by itself: the first check runs on the main thread after the subclass
 * constructor has finished.
 */
public abstract class RepeatingTask implements Runnable {
    private Handler handler = new Handler(Looper.getMainLooper());

    public RepeatingTask() {
        handler.post(this);
    }

    @Override
    public void run() {
        if (!shouldStop()) {
            onTick();
            // Posting after onTick makes the interval count from the end of each tick.
            handler.postDelayed(this, getInterval());
        }
    }

    protected abstract long getInterval();

    protected abstract boolean shouldStop();

    protected abstract void onTick();
}
