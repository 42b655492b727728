/*
 * Fetches the user's VIP info in the background while a progress dialog is shown, then opens the
 * game points screen with it. The constructor sets the static ManageHandler.vipInfoLoading flag
 * and the result handler clears it. GamePointsClickListener checks this flag to skip a second
 * fetch. An expired token brings up the token-expired dialog, and other errors show a short
 * failure message.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.netease.mpay.widget.ProgressDialogFragment;

class VipInfoTask extends AsyncTask<Integer, Void, ApiResult> {
    final ManageHandler owner;
    ProgressDialogFragment progressDialog;
    boolean sessionExpired;

    public VipInfoTask(ManageHandler handler, Activity activity) {
        owner = handler;
        // Set in the constructor, so the flag is up as soon as the task exists, before execute is
        // called.
        ManageHandler.vipInfoLoading = true;
        sessionExpired = false;
    }

    protected ApiResult loadVipInfo(Integer... params) {
        try {
            // Reads owner.session.deviceId, so the handler must have a session before the task
            // runs.
            VipInfo vipInfo = owner.gameApiClient.fetchUserVipInfo(owner.account.userId, owner.session.deviceId, owner.account.token,
                    owner.account.username, owner.account.loginType);
            return new ApiResult().succeed(vipInfo);
        } catch (ApiException e) {
            if (e.isTokenExpired()) {
                sessionExpired = true;
            }
            return new ApiResult().fail(e.getErrorMessage());
        }
    }

    protected void handleResult(ApiResult result) {
        super.onPostExecute(result);

        // Cleared before the finishing check, so a closing activity still releases the static flag
        // for later fetches.
        ManageHandler.vipInfoLoading = false;

        if (!owner.isActivityFinishing()) {
            // onPreExecute ran before the background work, so the dialog is set by the time this
            // runs.
            progressDialog.dismissAllowingStateLoss();

            if (!result.success && sessionExpired) {
                owner.showTokenExpiredDialog();
            } else if (!result.success) {
                owner.failHelper.show(result.errorMessage, 2000);
            } else {
                VipInfo vipInfo = (VipInfo) result.data;
                // Keys "2" to "7" carry grade, score, range, icon and credit. Key "1" is false
                // here, while GamePointsClickListener passes true for login type 2.
                Bundle options = new Bundle();
                options.putString("0", owner.gameId);
                options.putBoolean("1", false);
                options.putInt("2", vipInfo.vipGrade);
                options.putInt("3", vipInfo.vipScore);
                options.putInt("4", vipInfo.rangeMin);
                options.putInt("5", vipInfo.rangeMax);
                options.putString("7", vipInfo.credit);
                options.putString("6", vipInfo.icon);
                options.putSerializable("8", owner.config);
                Intent pointsIntent = MpayLoginActivity.getLaunchIntent(owner.activity, "game_points", options);
                // Uses the same request code as the direct path in GamePointsClickListener:
                // RESULT_FIRST_USER + 3, which is 4.
                owner.activity.startActivityForResult(pointsIntent, Activity.RESULT_FIRST_USER + 3);
            }
        }
    }

    @Override
    protected ApiResult doInBackground(Integer... params) {
        return loadVipInfo(params);
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        progressDialog = ProgressDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog,
                R.id.netease_mpay__login_text,
                owner.resources.getString(R.string.netease_mpay__login_get_vip_info_in_progress), null, false);

        progressDialog.showAllowStateLoss(owner.activity.getSupportFragmentManager(), "progress_dialog");
    }

}
