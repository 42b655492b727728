/*
 * Tapping the selector button opens or closes the value grid and keeps presenter.optionsVisible in
 * step. After selectDenomination closes the grid, the next tap reopens it.
 */
package com.netease.mpay;

import android.view.View;

class OptionToggleListener implements View.OnClickListener {
    final McardPresenter presenter;

    OptionToggleListener(McardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        if(presenter.optionsVisible) {
            presenter.optionsGrid.setVisibility(View.GONE);
            presenter.optionsVisible = false;
        } else {
            presenter.optionsGrid.setVisibility(View.VISIBLE);
            presenter.optionsVisible = true;
        }
    }
}
