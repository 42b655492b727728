/*
 * Swaps a view for a text reason and posts itself to swap back after the given delay. show hides
 * the replaced view, shows the reason and schedules run; run reverses both steps.
 */
package com.netease.mpay.widget;

import android.view.View;
import android.widget.TextView;

/**
 * Shows a failure reason in place of another view (the logo or header) for a while, then brings
 * that view back. A new show restarts the time.
 */
public class FailReasonHint implements Runnable {
    private TextView reasonView;
    private View replacedView;

    public FailReasonHint(TextView reasonView, View replacedView) {
        this.reasonView = reasonView;
        this.replacedView = replacedView;
    }

    public void show(String reason, int millis) {
        // Drops any pending restore, so a second show within the delay gets its full time instead
        // of ending at the first one's deadline.
        reasonView.removeCallbacks(this);
        reasonView.setText(reason);
        reasonView.setVisibility(View.VISIBLE);
        replacedView.setVisibility(View.GONE);
        // Posted on the reason view, so the restore runs on that view's thread.
        reasonView.postDelayed(this, millis);
    }

    @Override
    public void run() {
        reasonView.setVisibility(View.GONE);
        replacedView.setVisibility(View.VISIBLE);
    }
}
