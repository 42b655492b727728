/*
 * Fetches a signed payment order from the game server on a background thread, then hands it to the
 * Alipay PayTask on the main thread. onPreExecute shows a progress dialog, doInBackground
 * delegates to fetchOrderInBackground, and onPostExecute delegates to handleResult, which
 * dismisses that dialog. The tokenExpired flag is written during the background step and read
 * after it. When the fetch fails, that flag decides between a token-expired alert and a
 * retry-or-abort confirmation.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.alipay.android.app.pay.PayTask;
import com.netease.mpay.widget.MessageDialogHelper;
import com.netease.mpay.widget.ProgressDialogFragment;

class AlipayLoginTask extends AsyncTask<Integer, Void, ApiResult> {

    private ProgressDialogFragment progressDialog;

    // set when the server reports an expired token
    private boolean tokenExpired = false;

    private MessageDialogHelper alertHelper;

    final AlipayPayDelegate owner;

    public AlipayLoginTask(AlipayPayDelegate owner, Context context) {
        this.owner = owner;
        alertHelper = new MessageDialogHelper(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog, R.id
                .netease_mpay__login_text, owner.activity.getResources().getString(R.string
                .netease_mpay__alipay_pay_in_progress), null, false);
        // The state-loss variants keep show and dismiss from throwing after the activity has saved
        // its state.
        progressDialog.showAllowStateLoss(owner.activity.getSupportFragmentManager(), "progress_dialog");
    }

    /**
     * The order is requested with the owner's user id, token and order id. An ApiException becomes
     * a failed result that carries its error message. No other exception is caught here.
     */
    protected ApiResult fetchOrderInBackground(Integer... unused) {
        ApiResult result = null;
        try {
            String signedOrderInfo = owner.gameApiClient.createAlipayOrder(owner.userId, owner.userToken, owner.orderParams.orderId);
            result = new ApiResult().succeed(signedOrderInfo);
        } catch (ApiException e) {
            if (e.isTokenExpired()) {
                tokenExpired = true;
            }
            result = new ApiResult().fail(e.getErrorMessage());
        }
        return result;
    }

    protected void handleResult(ApiResult result) {
        super.onPostExecute(result);
        progressDialog.dismissAllowingStateLoss();
        // The progress dialog is dismissed first, so it closes even when the activity is finishing
        // and nothing else is shown.
        if (owner.activity.isFinishing()) {
            return;
        }
        if (result.success) {
            // PayTask receives the owner as well as the activity. Its payload is the signed order
            // string returned by the background step.
            PayTask payTask = new PayTask(owner.activity, owner);
            payTask.pay((String) result.data);
        } else {
            Resources res = owner.activity.getResources();
            // A token expiry gets a single-button alert. Any other failure offers refresh and
            // abort choices along with the server's message.
            if (tokenExpired) {
                alertHelper.showAlertDialog(res.getString(R.string.netease_mpay__login_login_failed_token_expired),
                        "确定", new AlipayTokenExpiredListener(this));
            } else {
                alertHelper.showConfirmDialog(result.errorMessage,
                        res.getString(R.string.netease_mpay__pay_act_refresh), new AlipayRetryListener(this),
                        res.getString(R.string.netease_mpay__pay_act_abort), new AlipayAbortListener(this), false);
            }
        }
    }

    @Override
    protected ApiResult doInBackground(Integer... params) {
        return fetchOrderInBackground(params);
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        handleResult(result);
    }
}
