/*
 * Ends the hosting screen with a result code and a "state" extra that ChannelSelectorActivity
 * reads: 1 success, 2 unknown, 3 failure and 6 cancel. Success and cancel always send state 2,
 * which makes the selector close as well; unknown and failure take the state from the caller.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import com.netease.mpay.widget.MessageDialogHelper;

public class ResultReturner  {

    FragmentActivity activity;
    MessageDialogHelper dialog;
    Resources resources;

    public ResultReturner(FragmentActivity activity) {
        this.activity = activity;
        this.dialog = new MessageDialogHelper(this.activity);
        this.resources = this.activity.getResources();
    }

    public void finishWithSuccess() {
        Intent intent = new Intent();
        intent.putExtra("state", 2);
        activity.setResult(1, intent);
        activity.finish();
    }

    public void finishWithState(int state) {
        Intent intent = new Intent();
        intent.putExtra("state", state);
        activity.setResult(2, intent);
        activity.finish();
    }

    public void finishWithCancel() {
        Intent intent = new Intent();
        intent.putExtra("state", 2);
        activity.setResult(6, intent);
        activity.finish();
    }

    public void finishWithFailure(int state) {
        Intent intent = new Intent();
        intent.putExtra("state", state);
        activity.setResult(3, intent);
        activity.finish();
    }
}
