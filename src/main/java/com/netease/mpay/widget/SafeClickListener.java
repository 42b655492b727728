/*
 * Debounces clicks by comparing elapsed real time with the last accepted click, forwarding only
 * clicks at least 500 ms apart.
 */
package com.netease.mpay.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes a click on to onSafeClick, but ignores a click that follows the
 * previous one on the same listener within 500 ms.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    /**
     * Starting at -500 lets the first click through even at time 0, since 0 - (-500) = 500.
     */
    private long lastClickTime = -500;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 500) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    protected abstract void onSafeClick(View v);
}
