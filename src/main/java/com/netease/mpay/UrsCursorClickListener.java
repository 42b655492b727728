package com.netease.mpay;

import android.view.View;

class UrsCursorClickListener implements View.OnClickListener {

    UrsCursorClickListener(UrsLoginPage outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View view) {
        // Makes the cursor visible again after LoginClickListener hides it.
        outer.ursInput.setCursorVisible(true);
    }

    private UrsLoginPage outer;
}
