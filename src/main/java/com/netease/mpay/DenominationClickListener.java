/*
 * Click handler on an enabled denomination cell. It applies its own check,
 * compareAmounts(denomination, orderAmount) >= 0, before passing the value as a string to
 * McardPresenter.selectDenomination.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.EncodeUtils;
import com.netease.mpay.widget.SafeClickListener;

class DenominationClickListener extends SafeClickListener {
    final DenominationAdapter adapter;
    private int denomination;

    public DenominationClickListener(DenominationAdapter adapter, int denomination) {
        super();
        this.adapter = adapter;
        this.denomination = denomination;
    }

    @Override
    protected void onSafeClick(View v) {
        if (EncodeUtils.compareAmounts(String.valueOf(denomination), adapter.presenter.orderAmount) >= 0) {
            adapter.presenter.selectDenomination(String.valueOf(denomination));
        }
    }
}
