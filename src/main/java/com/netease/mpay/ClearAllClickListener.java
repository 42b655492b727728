/*
 * Clear button on the login page: it empties the account and password fields, hides itself and
 * asks the page to show the saved-account list later.
 */
package com.netease.mpay;

import android.view.View;

class ClearAllClickListener implements View.OnClickListener {

    ClearAllClickListener(UrsLoginPage outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View view) {
        outer.ursInput.setText("");
        outer.passwordInput.setText("");
        outer.ursClear.setVisibility(View.GONE);
        outer.showUrsListLater();
    }

    private UrsLoginPage outer;
}
