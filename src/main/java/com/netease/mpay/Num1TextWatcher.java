/*
 * Keeps the card number delete button in step with the text. After every change, a non-empty field
 * shows the button and gets a new Num1ClearClickListener, and an empty field hides it. Focus is
 * ignored, so the prefill in fillSavedCardInfo also shows the button.
 */
package com.netease.mpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;

class Num1TextWatcher implements TextWatcher {
    final McardPresenter presenter;

    Num1TextWatcher(McardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //Nothing To Do

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //Nothing To Do

    }

    @Override
    public void afterTextChanged(Editable s) {
        RelativeLayout num1Delete = (RelativeLayout) presenter.activity.findViewById(R.id.netease_mpay__mcard_num1_delete);
        if (!presenter.cardNumEdit.getText().toString().equals("")) {
            num1Delete.setVisibility(View.VISIBLE);
            num1Delete.setOnClickListener(new Num1ClearClickListener(this, num1Delete));
        } else {
            num1Delete.setVisibility(View.INVISIBLE);
        }
    }
}
