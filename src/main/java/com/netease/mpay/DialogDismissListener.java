/*
 * Dialog button handler that asks its ResultReturner to finish with failure code 2, exactly as
 * DialogCancelListener does.
 */
package com.netease.mpay;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final ResultReturner owner;

    DialogDismissListener(ResultReturner returner) {

        owner = returner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        owner.finishWithFailure(2);
    }
}
