/*
 * Delete button handler installed by Num2TextWatcher. It empties the password field and hides the
 * button; setText also triggers the watcher, which hides the button again.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.RelativeLayout;

class Num2ClearClickListener  implements View.OnClickListener {
    final Num2TextWatcher watcher;
    final RelativeLayout deleteLayout;

    Num2ClearClickListener(Num2TextWatcher watcher, RelativeLayout deleteLayout) {
        this.watcher = watcher;
        this.deleteLayout = deleteLayout;
    }

    @Override
    public void onClick(View v) {
        watcher.presenter.passwordEdit.setText("");
        deleteLayout.setVisibility(View.INVISIBLE);
    }

}
