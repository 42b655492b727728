/*
 * Hides the blinking cursor of a text view; the text stays editable.
 */
package com.netease.mpay.widget;

import android.widget.TextView;

public class CursorUtils {
    public static void hideCursor(TextView input) {
        input.setCursorVisible(false);
    }
}
