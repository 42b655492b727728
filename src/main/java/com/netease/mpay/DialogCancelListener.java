/*
 * Dialog button handler that makes its ResultReturner finish with failure code 2, the same action
 * DialogDismissListener takes.
 */
package com.netease.mpay;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {

    final ResultReturner owner;

    DialogCancelListener(ResultReturner returner) {

        owner = returner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        owner.finishWithFailure(2);
    }
}
