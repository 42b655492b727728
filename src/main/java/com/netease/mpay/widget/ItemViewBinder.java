/*
 * Fills a row view from its item; ListItemAdapter calls it for every row it shows, including
 * recycled views.
 */
package com.netease.mpay.widget;

import android.view.View;

public interface ItemViewBinder {
    void bind(View view, Object item);
}
