/*
 * Handles a tap on a row of the saved-account drop-down. It hides the list and refills the page
 * from whatever text the account field holds.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.AdapterView;

class AccountItemClickListener implements AdapterView.OnItemClickListener {

    AccountItemClickListener(UrsLoginPage outer) {
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // This reads the account field, not the tapped row; position and id are ignored.
        String account = outer.ursInput.getText().toString();
        outer.ursList.setVisibility(View.GONE);
        outer.setUrsAndPassword(account, false, true);
    }

    private UrsLoginPage outer;
}
