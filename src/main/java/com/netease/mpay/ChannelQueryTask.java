/*
 * Fetches which payment channels the current order may use, off the main thread, and then disables
 * the unavailable ones on the selector screen. onPreExecute shows the action bar's indeterminate
 * progress. doInBackground reads gameId, orderId and orderAmount from the selector and calls its
 * channelClient. onPostExecute hides the progress and applies the result: each disabled channel's
 * view is made unclickable, its mask is shown, and its reason text is set when one is given. An
 * enabled mobile card also stores its restrictions and selectable amounts on the selector, and
 * launchChannel later passes them on under key "11".
 */
package com.netease.mpay;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.support.v7.app.ActionBarActivity;

class ChannelQueryTask extends AsyncTask<Long, Void, PayMethodsResult> {

    final ChannelSelectorActivity activity;

    public ChannelQueryTask(ChannelSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    protected PayMethodsResult doInBackground(Long... params) {
        // The Long params given to execute are not read; every input comes from the selector, so
        // channelClient and the order fields must be set before the task runs.
        return activity.channelClient.fetchPayMethods(activity.gameId,
                activity.orderId,
                activity.orderAmount);
    }

    @Override
    protected void onPostExecute(PayMethodsResult result) {
        super.onPostExecute(result);

        // If the screen is already closing, touching its views or closing it again is skipped.
        if (activity.activity.isFinishing()) {
            return;
        }
        ((ActionBarActivity)activity.activity).setSupportProgressBarIndeterminateVisibility(false);
        // A null result closes the selector as a failure, which sends onFinish(2) and sets result
        // 3.
        if (result == null) {
            activity.closeWithCode3();
        } else {
            // When the result is not successful, no channel view is changed.
            if (result.success) {
                if (!result.epay.enabled) {
                    activity.activity.findViewById(R.id.netease_mpay__epay)
                            .setClickable(false);
                    activity.activity.findViewById(R.id.netease_mpay__epay_mask)
                            .setVisibility(View.VISIBLE);
                    if (result.epay.reason != null) {
                        TextView textView = (TextView)activity.activity.findViewById(R.id.netease_mpay__epay_disabled_reason);
                        textView.setText(result.epay.reason);
                    }
                }

                if (!result.alipay.enabled) {
                    activity.activity.findViewById(R.id.netease_mpay__alipay)
                            .setClickable(false);
                    activity.activity.findViewById(R.id.netease_mpay__alipay_mask)
                            .setVisibility(View.VISIBLE);
                    if (result.alipay.reason != null) {
                        TextView textView = (TextView)activity.activity.findViewById(R.id.netease_mpay__alipay_disabled_reason);
                        textView.setText(result.alipay.reason);
                    }
                }

                // The e-card line shows the disabled reason when the channel is off, or the
                // balance label followed by the balance value when it is on.
                TextView balanceView = (TextView)activity.activity.findViewById(R.id.netease_mpay__ecard_balance_or_reason);

                if (!result.ecard.enabled) {
                    activity.activity.findViewById(R.id.netease_mpay__ecard)
                            .setClickable(false);
                    activity.activity.findViewById(R.id.netease_mpay__ecard_mask)
                            .setVisibility(View.VISIBLE);
                    if (result.ecard.reason != null) {
                        balanceView.setText(result.ecard.reason);
                    }
                } else {
                    if (result.ecard.balance != null) {
                        balanceView.setText(activity.resources.getString(R.string.netease_mpay__ecard_balance)
                                + result.ecard.balance);
                    }
                }

                if (!result.unionpay.enabled) {
                    activity.activity.findViewById(R.id.netease_mpay__uppay)
                            .setClickable(false);
                    activity.activity.findViewById(R.id.netease_mpay__uppay_mask)
                            .setVisibility(View.VISIBLE);
                    if (result.unionpay.reason != null) {
                        TextView textView = (TextView)activity.activity.findViewById(R.id.netease_mpay__uppay_disabled_reason);
                        textView.setText(result.unionpay.reason);
                    }
                }

                if (!result.mobilecard.enabled) {
                    activity.activity.findViewById(R.id.netease_mpay__mcard)
                            .setClickable(false);
                    activity.activity.findViewById(R.id.netease_mpay__mcard_mask)
                            .setVisibility(View.VISIBLE);
                    if (result.mobilecard.reason != null) {
                        TextView textView = (TextView)activity.activity.findViewById(R.id.netease_mpay__mcard_disabled_reason);
                        textView.setText(result.mobilecard.reason);
                    }
                } else {
                    // Only an enabled mobile card fills denominationConfig, but launchChannel
                    // sends it as extra "11" whichever channel is picked.
                    activity.denominationConfig = new UserRecords();
                    activity.denominationConfig.restricts = result.mobilecard.restricts;
                    activity.denominationConfig.selectAmounts = result.mobilecard.selectAmounts;
                }
            }
        }

    }

    @Override
    protected void onPreExecute() {
        ((ActionBarActivity)activity.activity).setSupportProgressBarIndeterminateVisibility(true);
        super.onPreExecute();
    }
}
