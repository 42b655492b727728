/*
 * Keeps the password delete button in step with the text. After every change, a non-empty field
 * shows the button and gets a new Num2ClearClickListener, and an empty field hides it. Focus is
 * ignored, so the prefill in fillSavedCardInfo also shows the button.
 */
package com.netease.mpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;

class Num2TextWatcher  implements TextWatcher {
    final McardPresenter presenter;

    Num2TextWatcher(McardPresenter presenter) {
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
        RelativeLayout num2Delete = (RelativeLayout) presenter.activity.findViewById(R.id.netease_mpay__mcard_num2_delete);
        if (!presenter.passwordEdit.getText().toString().equals("")) {
            num2Delete.setVisibility(View.VISIBLE);
            num2Delete.setOnClickListener(new Num2ClearClickListener(this, num2Delete));
        } else {
            num2Delete.setVisibility(View.INVISIBLE);
        }
    }

}
