/*
 * Delete button handler installed by Num1TextWatcher. It empties the card number field and hides
 * the button; setText also triggers the watcher, which hides the button again.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.RelativeLayout;

class Num1ClearClickListener implements View.OnClickListener {
    final Num1TextWatcher watcher;
    final RelativeLayout deleteLayout;

    Num1ClearClickListener(Num1TextWatcher watcher, RelativeLayout deleteLayout) {
        this.watcher = watcher;
        this.deleteLayout = deleteLayout;
    }
    @Override
    public void onClick(View v) {
        watcher.presenter.cardNumEdit.setText("");
        deleteLayout.setVisibility(View.INVISIBLE);
    }
}
