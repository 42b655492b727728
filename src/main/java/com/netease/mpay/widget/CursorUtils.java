package com.netease.mpay.widget;

import android.widget.TextView;

/**
 * Hides the text cursor of an input; the pages show it again on the next click.
 */
public class CursorUtils {
    public static void hideCursor(TextView input) {
        input.setCursorVisible(false);
    }
}
