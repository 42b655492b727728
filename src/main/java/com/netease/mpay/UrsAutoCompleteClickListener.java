/*
 * Click listener for the account dropdown of the bind page. On a pick it hides the account list
 * and passes the input's current text, now the picked account, to the page's setUrsText with the
 * flag true.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.AdapterView;

/**
 * A picked account: the account list closes and the dropdown is kept from opening again.
 */
class UrsAutoCompleteClickListener implements AdapterView.OnItemClickListener {
    final BindUrsLoginPage page;

    UrsAutoCompleteClickListener(BindUrsLoginPage page) {
        this.page = page;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        page.ursList.setVisibility(View.GONE);
        page.setUrsText(page.ursInput.getText().toString(), true);
    }
}
