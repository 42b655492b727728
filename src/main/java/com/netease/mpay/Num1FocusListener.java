/*
 * Shows the card number delete button only while the field is focused and not empty, and attaches
 * a fresh Num1ClearListener each time. Losing focus or an empty field hides the button.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.RelativeLayout;

class Num1FocusListener implements View.OnFocusChangeListener {
    final McardPresenter presenter;
    Num1FocusListener(McardPresenter presenter) {
        this.presenter = presenter;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        RelativeLayout num1Delete = (RelativeLayout) presenter.activity.findViewById(R.id.netease_mpay__mcard_num1_delete);
        if (hasFocus && !presenter.cardNumEdit.getText().toString().equals("")) {
            num1Delete.setVisibility(View.VISIBLE);
            num1Delete.setOnClickListener(new Num1ClearListener(this, num1Delete));
        } else {
            num1Delete.setVisibility(View.INVISIBLE);
        }
    }
}
