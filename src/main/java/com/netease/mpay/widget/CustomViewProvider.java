/*
 * Supplies a FloatingToast's content: the view, plus the width and height used as its FrameLayout
 * layout params.
 */
package com.netease.mpay.widget;

import android.view.View;

/**
 * Content of a FloatingToast: the view and the size it is shown at.
 */
public interface CustomViewProvider {
    View getView();

    int getWidth();

    int getHeight();
}
