/*
 * Dialog button handler for pay errors. It ends the payment through the ResultReturner's
 * finishWithFailure with code 2.
 */
package com.netease.mpay;

import android.content.DialogInterface;

final class PayCancelListener implements DialogInterface.OnClickListener {
    final ResultReturner cashier;

    PayCancelListener(ResultReturner instance) {
        cashier = instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        cashier.finishWithFailure(2);
    }
}
