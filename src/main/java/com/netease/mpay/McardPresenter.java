/*
 * Drives the prepaid card payment screen. handleCreate and handlePostCreate set up resources, the
 * layout, helper objects and view references. loadIntentParams then reads the order, user
 * credentials and restrictions from the intent, checks them, and wires the listener classes to the
 * views. The user picks a value from the grid, types a card number and password, and
 * SubmitClickListener validates them with isDenominationAllowed before starting CardPayTask.
 * CardPayTask reads this presenter's fields and calls exitWithResult. Back, the home arrow and the
 * return-game menu item all leave through ResultReturner with failure code 2.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.support.v7.app.ActionBar;
import com.netease.mpay.support.v7.app.ActionBarActivity;
import com.netease.mpay.widget.EncodeUtils;
import com.netease.mpay.widget.GridViewNoScroll;
import com.netease.mpay.widget.MessageDialogHelper;

import java.util.ArrayList;

public class McardPresenter extends LoginHandler {
    /**
     * Created in loadIntentParams only after the credential and callback checks pass. CardPayTask
     * depends on it.
     */
    GameApiClient apiClient;

    Resources resources;
    OrderParams order;
    String channelType;
    EditText cardNumEdit;
    EditText passwordEdit;
    String userId;
    String userToken;
    /**
     * Whole card value; it is meaningful only once denominationChosen is true, and it stays 0
     * until then.
     */
    int selectedDenomination;
    /**
     * Created in fillSavedCardInfo and used by CardPayTask to store the submitted card.
     */
    AccountStore accountStore;
    ResultReturner returnHelper;
    MessageDialogHelper messageHelper;
    String orderAmount;
    GridViewNoScroll optionsGrid;
    /**
     * Mirrors whether optionsGrid is shown. OptionToggleListener flips it and selectDenomination
     * clears it.
     */
    boolean optionsVisible = true;

    /**
     * Set by the first selectDenomination and never reset. SubmitClickListener refuses to pay
     * until it is true.
     */
    boolean denominationChosen = false;

    private Button payButton;

    private LinearLayout selectorButton;
    private TextView chosenTitle;

    private String gameId;
    private String orderTitle;
    private String orderDetail;
    private long callbackId;

    private MpayConfig config;

    /**
     * Optional restriction data from the intent: restricts feeds isDenominationAllowed and
     * selectAmounts feeds the grid.
     */
    private UserRecords denominationConfig;

    public McardPresenter(ActionBarActivity activity) {
        super(activity);
    }

    // without rules every card number / password length and amount is accepted
    Boolean isDenominationAllowed(int cardNumLength, int passwordLength, int amount) {
        if (denominationConfig == null) {
            return true;
        } else {
            ArrayList<DenominationRule> allowedRules = denominationConfig.restricts;
            if (allowedRules == null || allowedRules.size() < 1) {
                return true;
            }
            // When rules exist, a rule must match both lengths exactly and list the amount, and
            // any one matching rule is enough. Example: one rule with lengths 16 and 17 allowing
            // 10 and 30 accepts (16, 17, 30). It rejects (16, 17, 50), and it rejects (15, 17, 10)
            // because no rule matches those lengths.
            for (DenominationRule rule : allowedRules) {
                if (rule.cardNumLength == cardNumLength && rule.passwordLength == passwordLength) {
                    if (rule.allowedDenominations != null) {
                        for (Object denomination : rule.allowedDenominations) {
                            // Each entry is unboxed, so the list must hold non-null Integer
                            // values.
                            if ((Integer) denomination == amount) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Called from a grid click and from fillSavedCardInfo. It collapses the grid, swaps the
     * placeholder title for the chosen title on the first call only, and shows the value, for
     * example "30", followed by the unit string. Integer.valueOf throws NumberFormatException for
     * a non-numeric value.
     */
    void selectDenomination(String denomination) {
        optionsGrid.setVisibility(View.GONE);
        optionsVisible = false;
        if (!denominationChosen) {
            activity.findViewById(R.id.netease_mpay__mcard_selector_title).setVisibility(View.GONE);
            chosenTitle = (TextView) activity.findViewById(R.id.netease_mpay__mcard_selector_chosen_title);
            chosenTitle.setVisibility(View.VISIBLE);
        }
        chosenTitle.setText(
                denomination + resources.getString(R.string.netease_mpay__mcard_selector_option_unit)
        );
        selectedDenomination = Integer.valueOf(denomination);
        denominationChosen = true;
    }

    /**
     * Needs the views and helpers found in handlePostCreate. It reads all extras first and ends
     * with finishWithFailure(2) when the user id or token is absent, or when the callback id is -1
     * or has no registered PaymentCallback. Only after those checks are the API client, order
     * text, saved card, grid adapter and listeners set up.
     */
    private void loadIntentParams() {
        if (!isActivityFinishing()) {
            Intent intent = activity.getIntent();
            config = (MpayConfig) intent.getSerializableExtra("12");
            if (config != null) {
                // Screen orientation is applied only when a config was passed.
                activity.setRequestedOrientation(LoginOptionUtils.mapOrientation(config.mScreenOrientation));
            }
            order = (OrderParams) intent.getSerializableExtra("0");
            channelType = intent.getStringExtra("5");
            userId = intent.getStringExtra("2");
            userToken = intent.getStringExtra("4");
            gameId = intent.getStringExtra("6");
            orderTitle = intent.getStringExtra("8");
            orderDetail = intent.getStringExtra("9");
            orderAmount = intent.getStringExtra("10");
            denominationConfig = (UserRecords) intent.getSerializableExtra("11");

            if (userId == null || userToken == null) {
                returnHelper.finishWithFailure(2);
            } else {
                callbackId = intent.getLongExtra("7", -1);
                PaymentCallback callback = ChannelSelectorActivity.findCallback(callbackId);
                if (callbackId == -1 || callback == null) {
                    //no valid callback, nothing can do
                    returnHelper.finishWithFailure(2);
                    return;
                }
                apiClient = new GameApiClient(activity, gameId);

                showOrderInfo();
                // Creates accountStore, which a later CardPayTask needs. It also calls
                // selectDenomination, so optionsGrid and resources must already be set.
                fillSavedCardInfo();

                // A null selectAmounts makes the adapter use its default amounts.
                optionsGrid.setAdapter(
                        new DenominationAdapter(this, activity.getApplicationContext(), denominationConfig == null ? null : denominationConfig.selectAmounts)
                        );

                selectorButton.setOnClickListener(new OptionToggleListener(this));
                payButton.setOnClickListener(new SubmitClickListener(this));

                cardNumEdit.setOnFocusChangeListener(new Num1FocusListener(this));
                cardNumEdit.addTextChangedListener(new Num1TextWatcher(this));

                passwordEdit.setOnFocusChangeListener(new Num2FocusListener(this));
                passwordEdit.addTextChangedListener(new Num2TextWatcher(this));
            }
        }
    }

    /**
     * Result code 5 is reported by CardPayTask after success or after a failure that cannot be
     * retried.
     */
    final void exitWithResult() {
        activity.setResult(5);
        activity.finish();
    }

    private void fillSavedCardInfo() {
        accountStore = new AccountStore(activity);
        CardInfo lastCard = accountStore.readCardInfo();
        // Prefill needs all four saved fields. The value is preselected only when
        // compareAmounts(orderAmount, saved) is zero or negative, the same test that leaves a grid
        // cell enabled.
        if (lastCard != null && lastCard.cardNumber != null && lastCard.password != null && lastCard.denomination != null) {
            cardNumEdit.setText(lastCard.cardNumber);
            passwordEdit.setText(lastCard.password);
            if (EncodeUtils.compareAmounts(orderAmount, lastCard.denomination) <= 0) {
                selectDenomination(lastCard.denomination);
            }
        }
    }

    private void showOrderInfo() {
        TextView mProductInfo = (TextView) activity.findViewById(R.id.netease_mpay__order_info);
        // Shows the detail and the title joined by " | ", and the amount followed by the unit
        // string.
        mProductInfo.setText(orderDetail + " | " + orderTitle);
        TextView mProductAmount = (TextView) activity.findViewById(R.id.netease_mpay__order_amount);
        mProductAmount.setText(orderAmount + resources.getString(R.string.netease_mpay__order_amount_unit));
    }

    private void setupActionBar() {
        ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
        actionBar.setTitle(resources.getString(R.string.netease_mpay__mcard_title));

        actionBar.setDisplayShowHomeEnabled(true);
        // The home arrow enabled here arrives in selectOptionsItem as android.R.id.home and opens
        // the return dialog.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Does nothing once the activity is finishing. Confirm ends the screen with failure code 2
     * through ReturnGameConfirmListener. Cancel only dismisses the dialog, and a touch outside or
     * back also cancels it.
     */
    private void showReturnGameDialog() {
        if(!activity.isFinishing()) {
            Dialog mReturnGameAlertDialog = new Dialog(activity, R.style.NeteaseMpay_AlertDialog);
            mReturnGameAlertDialog.setContentView(R.layout.netease_mpay__alert_dialog);
            mReturnGameAlertDialog.setCancelable(true);
            mReturnGameAlertDialog.setCanceledOnTouchOutside(true);
            mReturnGameAlertDialog.show();

            TextView messageField = (TextView) mReturnGameAlertDialog.findViewById(R.id.netease_mpay__alert_message);
            Button confirmButton = (Button) mReturnGameAlertDialog.findViewById(R.id.netease_mpay__alert_positive);
            Button cancelButton = (Button) mReturnGameAlertDialog.findViewById(R.id.netease_mpay__alert_negative);
            messageField.setText(R.string.netease_mpay__mpay_return_game);
            confirmButton.setText(R.string.netease_mpay__mpay_confirm_return_game);
            cancelButton.setText(R.string.netease_mpay__mpay_continue);
            confirmButton.setOnClickListener(new ReturnGameConfirmListener(this, mReturnGameAlertDialog));
            cancelButton.setOnClickListener(new DismissDialogListener(this, mReturnGameAlertDialog));
        }
    }

    @Override
    public void handleCreate(Bundle savedInstanceState) {
        // resources is set before the base class runs, and it is set again in handlePostCreate.
        resources = activity.getResources();
        super.handleCreate(savedInstanceState);
    }

    @Override
    public boolean createOptionsMenu(Menu menu) {
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.netease_mpay__menu, menu);
        return true;
    }

    @Override
    public boolean selectOptionsItem(MenuItem item) {
        boolean ret;
        // The home arrow asks first, while the return-game menu item ends the screen at once with
        // failure code 2.
        if(item.getItemId() == android.R.id.home) {
            showReturnGameDialog();
            ret = true;
        } else if (item.getItemId() == R.id.netease_mpay__return_game){
            returnHelper.finishWithFailure(2);
            ret = true;
        } else {
            ret = super.selectOptionsItem(item);
        }
        return ret;
    }

    @Override
    public void handlePostCreate(Bundle savedInstanceState) {
        super.handlePostCreate(savedInstanceState);
        // The content view and view lookups come before loadIntentParams, which fills these views
        // and wires them.
        activity.setContentView(R.layout.netease_mpay__channel_mcard);

        resources = activity.getResources();
        returnHelper = new ResultReturner(activity);
        messageHelper = new MessageDialogHelper(activity);

        selectorButton = (LinearLayout) activity.findViewById(R.id.netease_mpay__mcard_selector_button);
        cardNumEdit     = (EditText) activity.findViewById(R.id.netease_mpay__mcard_card_num1);
        passwordEdit    = (EditText) activity.findViewById(R.id.netease_mpay__mcard_card_num2);

        payButton = (Button) activity.findViewById(R.id.netease_mpay__mcard_pay);
        optionsGrid = (GridViewNoScroll) activity.findViewById(R.id.netease_mpay__mcard_selector_options);

        setupActionBar();
        loadIntentParams();

    }

    @Override
    public boolean consumeBackPress() {
        // Returning true consumes the back press, so back always goes through the confirmation
        // dialog.
        showReturnGameDialog();
        return true;
    }
}
