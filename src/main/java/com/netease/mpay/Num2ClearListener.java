/*
 * Same action as Num2ClearClickListener, but installed by Num2FocusListener when the password
 * field gains focus while it holds text.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.RelativeLayout;

class Num2ClearListener implements View.OnClickListener {
    final Num2FocusListener focusListener;
    final RelativeLayout deleteLayout;

    Num2ClearListener(Num2FocusListener focusListener, RelativeLayout deleteLayout) {
        this.focusListener = focusListener;
        this.deleteLayout = deleteLayout;
    }

    @Override
    public void onClick(View v) {
        focusListener.presenter.passwordEdit.setText("");
        deleteLayout.setVisibility(View.INVISIBLE);
    }
}
