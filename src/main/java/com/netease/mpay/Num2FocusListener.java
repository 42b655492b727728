/*
 * Shows the password delete button only while the field is focused and not empty, and attaches a
 * fresh Num2ClearListener each time. Losing focus or an empty field hides the button.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.RelativeLayout;

class Num2FocusListener implements View.OnFocusChangeListener {
    final McardPresenter presenter;
    Num2FocusListener(McardPresenter presenter) {
        this.presenter = presenter;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        RelativeLayout num2Delete = (RelativeLayout) presenter.activity.findViewById(R.id.netease_mpay__mcard_num2_delete);
        if (hasFocus && !presenter.passwordEdit.getText().toString().equals("")) {
            num2Delete.setVisibility(View.VISIBLE);
            num2Delete.setOnClickListener(new Num2ClearListener(this, num2Delete));
        } else {
            num2Delete.setVisibility(View.INVISIBLE);
        }
    }
}
