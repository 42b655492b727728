package com.netease.mpay;

import android.view.View;

class ToolItemListener implements com.netease.mpay.widget.ItemViewBinder {

    ToolItemListener(ManageHandler outer) {
        this.outer = outer;
    }

    /**
     * Items come from the ResultHolder list given to ListItemAdapter, so the cast holds.
     */
    @Override
    public void bind(View view, Object item) {
        bindItem(view, (ResultHolder) item);
    }

    void bindItem(View view, ResultHolder holder) {
        outer.bindToolView(view, holder);
    }

    private ManageHandler outer;
}
