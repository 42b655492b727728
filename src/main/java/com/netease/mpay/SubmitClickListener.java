/*
 * Pay button handler. It checks the form in a fixed order and shows only the first problem found:
 * no value chosen, an empty card number, an empty password, then a length and amount combination
 * rejected by isDenominationAllowed. When all checks pass, it starts a CardPayTask with the
 * trimmed inputs.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class SubmitClickListener extends SafeClickListener {
    final McardPresenter presenter;
    private String denomination;
    private String number;
    private String password;

    SubmitClickListener(McardPresenter presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    protected void onSafeClick(View v) {
        denomination = String.valueOf(presenter.selectedDenomination);
        // Input is trimmed first, so " 1234 " becomes "1234" and counts as length 4 in the rule
        // check. Input made only of spaces counts as empty.
        number = presenter.cardNumEdit.getText().toString().trim();
        password = presenter.passwordEdit.getText().toString().trim();

        if (!presenter.denominationChosen) {
            presenter.messageHelper.showMessage(presenter.resources.getString(R.string.netease_mpay__mcard_err_empty_denomination));
        } else if (number.equals("")) {
            presenter.messageHelper.showMessage(presenter.resources.getString(R.string.netease_mpay__mcard_err_empty_number));
        } else if (password.equals("")) {
            presenter.messageHelper.showMessage(presenter.resources.getString(R.string.netease_mpay__mcard_err_empty_password));
        } else if (!presenter.isDenominationAllowed(number.length(), password.length(), presenter.selectedDenomination)) {
            presenter.messageHelper.showMessage(presenter.resources.getString(R.string.netease_mpay__mcard_err_incorrect_input));
        } else new CardPayTask(presenter, denomination, number, password).execute();

    }

}
