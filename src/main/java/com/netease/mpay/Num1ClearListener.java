/*
 * Same action as Num1ClearClickListener, but installed by Num1FocusListener when the card number
 * field gains focus while it holds text.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.RelativeLayout;

class Num1ClearListener implements View.OnClickListener {
    final Num1FocusListener focusListener;
    final RelativeLayout deleteLayout;

    Num1ClearListener(Num1FocusListener focusListener, RelativeLayout deleteLayout) {
        this.focusListener = focusListener;
        this.deleteLayout = deleteLayout;
    }

    @Override
    public void onClick(View v) {
        focusListener.presenter.cardNumEdit.setText("");
        deleteLayout.setVisibility(View.INVISIBLE);
    }
}
