/*
 * Background task that requests a Unionpay order token for the page's order and, on success,
 * starts the Unionpay SDK with it. A progress dialog is shown in onPreExecute and dismissed when
 * the result arrives. Failures open dialogs whose listeners retry with a new task, cancel the page
 * or fail it. State is shared with the page through its fields, notably payStarted.
 */
package com.netease.mpay;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.mpay.widget.MessageDialogHelper;
import com.netease.mpay.widget.ProgressDialogFragment;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

class UppayPayTask extends AsyncTask<Integer, Integer, ApiResult> {
    final UppayPageDelegate uppayPage;
    private ProgressDialogFragment progressDialog;
    private boolean tokenExpired = false;
    private MessageDialogHelper errorDialog;

    public UppayPayTask(UppayPageDelegate uppayPage, Context context) {
        this.uppayPage = uppayPage;
        errorDialog = new MessageDialogHelper(context);
    }

    protected ApiResult fetchPayToken(Integer... params) {
        ApiResult result;

        try {
            // Runs off the main thread. An ApiException becomes a failed result carrying its
            // message, and token expiry is remembered in tokenExpired for the UI step.
            String payToken = uppayPage.apiClient.createUnionPayOrder(uppayPage.userId, uppayPage.userToken, uppayPage.payInfo.orderId);
            result = new ApiResult().succeed(payToken);
        } catch (ApiException e) {
            if (e.isTokenExpired()) {
                tokenExpired = true;
            }
            result = new ApiResult().fail(e.getErrorMessage());
        }

        return result;
    }

    protected void handlePayResult(ApiResult result) {
        super.onPostExecute(result);
        progressDialog.dismissAllowingStateLoss();

        // If the page finished while the request ran, it gets no dialog and no SDK launch.
        if (uppayPage.activity.isFinishing()) {
            return;
        }

        // Expiry takes priority over the generic error: it offers only a single button that
        // cancels the page, while other errors offer retry or abort.
        if (!result.success && tokenExpired) {
            errorDialog.showAlertDialog(uppayPage.resources.getString(R.string.netease_mpay__login_login_failed_token_expired), "确定",
                    new TokenExpiredListener(this));

        } else if (!result.success) {
            errorDialog.showConfirmDialog(result.errorMessage,
                    uppayPage.resources.getString(R.string.netease_mpay__pay_act_refresh), new RetryPayListener(this),
                    uppayPage.resources.getString(R.string.netease_mpay__pay_act_abort), new CancelPayListener(this), false);

        } else {
            // payStarted is set only on this path, so once one token has opened the SDK, later
            // successful tasks return without launching it a second time.
            if (uppayPage.payStarted) {
                return;
            }

            uppayPage.payStarted = true;
            try {
                // On success the data holds the token string returned by createUnionPayOrder.
                String tn = (String) result.data;
                // "00" for release environment, "01" for test environment
                String mode = ServerConfig.debugEnabled ? "01" : "00";

                UPPayAssistEx.startPayByJAR(uppayPage.activity, PayActivity.class,
                        null, null, tn, mode);
            } catch (Exception e) {
                errorDialog.showAlertDialog(uppayPage.resources.getString(R.string.netease_mpay__uppay_err_open_failed),
                        uppayPage.resources.getString(R.string.netease_mpay__uppay_err_confirm), new PayErrorListener(this));
            }
        }
    }

    @Override
    protected ApiResult doInBackground(Integer... params) {
        return fetchPayToken(params);
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        handlePayResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = ProgressDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog, R.id.netease_mpay__login_text, uppayPage.resources.getString(R.string.netease_mpay__uppay_pay_in_progress), null, false);
        progressDialog.showAllowStateLoss(uppayPage.activity.getSupportFragmentManager(), "progress_dialog");
    }
}
