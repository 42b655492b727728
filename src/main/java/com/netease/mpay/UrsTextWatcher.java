/*
 * Handles each username edit: it hides the account list and refreshes the clear button. When the
 * password is empty or still the placeholder, it also blanks the password and lets
 * autoFillPassword refill it for the new name.
 */
package com.netease.mpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class UrsTextWatcher implements TextWatcher {

    final UrsLoginDelegate owner;
    
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
        owner.ursList.setVisibility(View.GONE);
        owner.updateUrsClearButton();
        if (owner.passwordInput.getText().toString().equals("") || owner.isPlaceholderPassword()) {
            owner.passwordInput.setText("");
            owner.autoFillPassword();
        }
	}

	UrsTextWatcher(UrsLoginDelegate owner) {
		this.owner = owner;
	}

}
