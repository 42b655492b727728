/*
 * Clears both the account and password fields when the account clear icon is tapped, hides that
 * icon, and asks for the suggestion dropdown to be refreshed.
 */
package com.netease.mpay;

import android.view.View;

class UrsClearListener implements View.OnClickListener {
    final UrsLoginDelegate loginPage;

    UrsClearListener(UrsLoginDelegate loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    public void onClick(View v) {
        loginPage.ursInput.setText("");
        loginPage.passwordInput.setText("");
        loginPage.ursClearButton.setVisibility(View.GONE);
        loginPage.scheduleDropdownRefresh();
    }
}
