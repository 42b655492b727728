package com.netease.mpay;

import android.view.View;

class ToolItemListener implements com.netease.mpay.widget.OnItemActionListener {

    ToolItemListener(ManageHandler outer) {
        this.outer = outer;
    }

    /**
     * Items come from the ResultHolder list given to ToolListAdapter, so the cast holds.
     */
    @Override
    public void onItemAction(View view, Object item) {
        bindItem(view, (ResultHolder) item);
    }

    void bindItem(View view, ResultHolder holder) {
        outer.bindToolView(view, holder);
    }

    private ManageHandler outer;
}
