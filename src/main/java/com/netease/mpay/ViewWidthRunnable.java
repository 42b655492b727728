package com.netease.mpay;

import android.widget.ImageView;

class ViewWidthRunnable implements Runnable {
    final GamePointsLoginDelegate flow;

    ViewWidthRunnable(GamePointsLoginDelegate flow, ImageView view, int startCount, int endCount, ImageView progressView, int points) {
        this.flow = flow;
        this.view = view;
        start = startCount;
        end = endCount;
        targetView = progressView;
        this.points = points;
    }

    /**
     * Builds a new interpolator from the current width of view, then sizes targetView for the
     * value held in points.
     */
    public void run() {
        new WidthInterpolator(flow, view, start, end).applyWidth(targetView, points);
    }

    final int points;
    final ImageView targetView;
    final int start;
    final int end;
    final ImageView view;
}
