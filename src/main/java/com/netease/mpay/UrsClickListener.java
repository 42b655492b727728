/*
 * Makes the account field's cursor visible again on tap, undoing the hiding done when a username
 * was prefilled.
 */
package com.netease.mpay;

import android.view.View;

class UrsClickListener implements View.OnClickListener {
    final UrsLoginDelegate loginPage;

    UrsClickListener(UrsLoginDelegate loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    public void onClick(View v) {
        // Show the cursor again
        loginPage.ursInput.setCursorVisible(true);
    }
}
