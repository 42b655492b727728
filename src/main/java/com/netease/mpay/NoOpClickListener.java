/*
 * Dialog button handler that does nothing, so pressing its button only dismisses the dialog.
 */
package com.netease.mpay;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
