/*
 * Fills the card value grid of the payment screen from a list of Integer amounts, and falls back
 * to 10 through 500 when no list is given. Each cell gets one of two looks, depending on how
 * EncodeUtils.compareAmounts ranks the order amount against the cell value. The disabled look has
 * no click handler. The enabled look sends its click through DenominationClickListener to
 * McardPresenter.selectDenomination.
 */
package com.netease.mpay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.widget.EncodeUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class DenominationAdapter extends BaseAdapter {
    private Context context;
    /**
     * Raw list whose items are cast to Integer when a click listener is attached, so it must hold
     * Integer values.
     */
    private ArrayList denominations;
    private final ArrayList defaultDenominations =
            new ArrayList<Integer> (Arrays.asList(10, 20, 30, 50, 100, 200, 300, 500));
    final McardPresenter presenter;

    public DenominationAdapter(McardPresenter presenter, Context context, ArrayList denominations) {
        super();
        this.presenter = presenter;
        this.context = context;
        if (denominations == null) {
            this.denominations = defaultDenominations;
        } else {
            this.denominations = denominations;
        }
    }

    @Override
    public int getCount() {
        return denominations.size();
    }

    @Override
    public Object getItem(int i) {
        return denominations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses a recycled cell when one is given. Both branches set the visibility of both
        // option views, so a reused cell never shows the look it had before.
        View grid = view;
        if (grid == null) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(R.layout.netease_mpay__channel_mcard_denomination, viewGroup, false);
        }
        // A positive result from comparing the order amount with this value shows the disabled
        // view; zero or a negative result shows the clickable one.
        if (EncodeUtils.compareAmounts(presenter.orderAmount, String.valueOf(denominations.get(i))) > 0) {
            grid.findViewById(R.id.netease_mpay__mcard_selector_option).setVisibility(View.GONE);
            grid.findViewById(R.id.netease_mpay__mcard_selector_option_disable).setVisibility(View.VISIBLE);
            TextView textView = (TextView) grid.findViewById(R.id.netease_mpay__mcard_selector_option_value_disable);
            textView.setText(String.valueOf(denominations.get(i)));
        } else {
            grid.findViewById(R.id.netease_mpay__mcard_selector_option_disable).setVisibility(View.GONE);
            LinearLayout linearLayout = (LinearLayout) grid.findViewById(R.id.netease_mpay__mcard_selector_option);
            linearLayout.setVisibility(View.VISIBLE);
            TextView textView = (TextView) grid.findViewById(R.id.netease_mpay__mcard_selector_option_value);
            textView.setText(String.valueOf(denominations.get(i)));
            linearLayout.setOnClickListener(new DenominationClickListener(this, (Integer)denominations.get(i)));
        }
        return grid;
    }


}
