/*
 * Holds one WidthInterpolator step: progress from start, inclusive, to end, exclusive, and the
 * width for it.
 */
package com.netease.mpay;

class WidthSegment  {
    final WidthInterpolator owner;

    public WidthSegment(WidthInterpolator interpolator, int startValue, int endValue, int width) {
        owner = interpolator;
        start = startValue;
        end = endValue;
        this.width = width;
    }

    public int start;

    public int end;

    public int width;
}
