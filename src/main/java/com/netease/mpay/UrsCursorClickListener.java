/*
 * Makes the account field's cursor visible on a tap, for either a UrsLoginPage or a
 * BindUrsLoginPage.
 */
package com.netease.mpay;

import android.view.View;

class UrsCursorClickListener implements View.OnClickListener {

    UrsCursorClickListener(UrsLoginPage outer) {
        this.outer = outer;
    }

    UrsCursorClickListener(BindUrsLoginPage bindPage) {
        this.bindPage = bindPage;
    }

    @Override
    public void onClick(View view) {
        // Each constructor sets only one of the two pages, so the bind page is checked first and
        // the other page is used otherwise.
        if (bindPage != null) {
            bindPage.ursInput.setCursorVisible(true);
            return;
        }
        outer.ursInput.setCursorVisible(true);
    }

    private UrsLoginPage outer;
    private BindUrsLoginPage bindPage;
}
