/*
 * Maps a progress count between a start and an end value onto one of eleven stepped widths, up to
 * the width the measured view had at construction, and sets the result on another view's layout
 * params.
 */
package com.netease.mpay;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

class WidthInterpolator {
    final GamePointsLoginDelegate flow;
    public WidthInterpolator(GamePointsLoginDelegate flow, View view, int startCount, int endCount) {
        this.flow = flow;
        origin = startCount;
        fullWidth = view.getWidth();
        span = endCount - startCount;
        buildSegments();
    }
    private int mapWidth(int progress) {
        if (segments != null) {
            for (WidthSegment segment : segments) {
                if (progress >= segment.start && progress < segment.end) {
                    return segment.width;
                }
                else if (segment.start == segment.end && progress == segment.start) {
                    return segment.width;
                }
            }
        }

        return -1;
    }

    private void buildSegments() {
        segments = new ArrayList<WidthSegment>();
        for(int i = 0; i <= 10; ++i) {
            // Segment i runs from origin+span*i/10 to origin+span*(i+1)/10 with width
            // fullWidth*(i+1)/11; for origin 0, span 100 and fullWidth 220, progress 95 gets 200
            // and progress 100 gets 220.
            segments.add(new WidthSegment(this, origin + span * i / 10, origin + span * (i + 1) / 10, fullWidth * (i + 1) / 11));
        }
    }
    public void applyWidth(View view, int progress) {
        // Progress outside origin..origin+span, or not above zero, is ignored, as is a width of 0
        // from a view that had no width yet.
        if (progress > 0 && progress >= origin && progress <= origin + span) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int width = mapWidth(progress);
            if (width > 0) {
                params.width = width;
                view.setLayoutParams(params);
            }
        }
    }

    private int origin;
    private int fullWidth;
    private int span;
    private ArrayList<WidthSegment> segments;
}
