/*
 * Submits a prepaid card payment off the UI thread for McardPresenter. onPreExecute shows a
 * progress dialog, doInBackground calls the API through submitCard, and onPostExecute passes the
 * ApiResult to handleResult. handleResult dismisses the dialog and either leaves the screen or
 * shows the error. canRetry is written on the background thread and read afterwards in
 * handleResult.
 */
package com.netease.mpay;

import android.os.AsyncTask;

import com.netease.mpay.widget.ProgressDialogFragment;

class CardPayTask extends AsyncTask<Integer, Integer, ApiResult> {
    ProgressDialogFragment progressDialog;
    /**
     * True only when the API call failed with a temporary error; it decides whether a failure
     * keeps the screen open.
     */
    private Boolean canRetry = false;
    private String denomination;
    private String cardNumber;
    private String cardPassword;
    final McardPresenter presenter;

    public CardPayTask(McardPresenter presenter, String denomination, String cardNumber, String cardPassword) {
        super();
        this.presenter = presenter;
        this.denomination = denomination;
        this.cardNumber = cardNumber;
        this.cardPassword = cardPassword;
    }

    protected ApiResult submitCard(Integer... params) {
        ApiResult result;
        try {
            presenter.apiClient.submitMobileCardPayment(
                    presenter.userId,
                    presenter.userToken,
                    presenter.order.orderId,
                    denomination,
                    cardNumber,
                    cardPassword,
                    presenter.channelType
            );
            // Runs only when the submission threw no ApiException. The card is stored so that
            // fillSavedCardInfo can prefill it next time.
            CardInfo plainCard = new CardInfo();
            plainCard.denomination = denomination;
            plainCard.cardNumber = cardNumber;
            plainCard.password = cardPassword;
            presenter.accountStore.saveCardInfo(plainCard);
            result = new ApiResult().succeed(null);
        } catch (ApiException ex) {
            if (ex.isTemporaryError()) {
                canRetry = true;
            }
            result = new ApiResult().fail(ex.getErrorMessage());
        }
        return result;
    }

    protected  void handleResult(ApiResult result) {
        super.onPostExecute(result);
        // Skips all UI work once the screen is closing, so the dialog is not touched on a
        // finishing activity.
        if (!presenter.activity.isFinishing()) {
            progressDialog.dismissAllowingStateLoss();
            if  (!presenter.isActivityFinishing()) {
                // Success or a non-temporary failure closes the screen through exitWithResult. A
                // temporary failure shows the message and leaves the form open for another try.
                if (result.success || !canRetry) {
                    presenter.exitWithResult();
                } else {
                    presenter.messageHelper.showMessage(result.errorMessage);
                }
            }
        }
    }

    @Override
    final protected ApiResult doInBackground(Integer... params) {
        return submitCard(params);
    }

    @Override
    final protected void onPostExecute(ApiResult result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialogFragment.newInstance(
                R.layout.netease_mpay__login_progress_dialog,
                R.id.netease_mpay__login_text,
                presenter.resources.getString(R.string.netease_mpay__mcard_pay_in_progress),
                null, false);
        progressDialog.showAllowStateLoss(presenter.activity.getSupportFragmentManager(), "progress_dialog");
    }

}
