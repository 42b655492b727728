package com.netease.mpay.widget;

import android.view.View;

/**
 * Fills a list row view with its item.
 */
public interface ItemViewBinder {
    void bind(View view, Object item);
}
