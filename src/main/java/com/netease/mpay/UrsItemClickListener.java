/*
 * Handles a pick from the account suggestions: it reads the username the field now holds, hides
 * the account list, and refills the form while keeping any typed password.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.AdapterView;

class UrsItemClickListener implements AdapterView.OnItemClickListener {
    final UrsLoginDelegate loginPage;

    UrsItemClickListener(UrsLoginDelegate loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String username = loginPage.ursInput.getText().toString();
        loginPage.ursList.setVisibility(View.GONE);
        loginPage.fillUrs(username, false, true);
    }
}
