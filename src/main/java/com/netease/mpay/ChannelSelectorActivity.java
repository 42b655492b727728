/*
 * Lets the player choose a payment channel for one order and reports the outcome to a
 * PaymentCallback held in the static callbackRegistry. handlePostCreate reads the order from the
 * intent and closes early on a bad callback id, amount, app id or key. It then hides flagged
 * channels, wires one ChannelClickListener per channel and starts ChannelQueryTask. A tap calls
 * launchChannel, which starts the channel page for a result, and handleActivityResult turns that
 * result into a callback code. Each closeWithCode method notifies the callback before setting the
 * result and finishing, and handleDestroy drops the callback from the registry.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.mpay.support.v7.app.ActionBar;
import com.netease.mpay.support.v7.app.ActionBarActivity;
import com.netease.mpay.widget.CallbackRegistry;
import com.netease.mpay.widget.EncodeUtils;

public class ChannelSelectorActivity
        extends LoginHandler {
    String gameId;
    String orderId;
    String orderAmount;
    private String orderTitle;
    private String orderDescription;
    private String serverId;
    private String userId;
    private String appId;
    private String appKey;
    private String payToken;

    /**
     * Set by the first ChannelClickListener tap and not reset in this class, so the screen
     * launches at most one channel.
     */
    boolean channelClicked = false;

    /**
     * Stays null until handlePostCreate reads a non-negative id from extra "0"; handleDestroy and
     * handlePostResume test it for null.
     */
    private Long callbackId;

    /**
     * Lets other screens such as PayLoaderActivity look the callback up by id; a null registry
     * yields null.
     */
    public static PaymentCallback findCallback(long id) {
        if (callbackRegistry == null) return null;
        return (PaymentCallback) callbackRegistry.get(id);
    }

    /**
     * Bit mask read from extra "11" naming channels to hide; 0, the default, hides none.
     */
    private Integer channelFlags;

    private OrderParams orderInfo;

    Resources resources;

    private MpayConfig mpayConfig;

    UserRecords denominationConfig;

    GameApiClient channelClient;

    /**
     * Static and public, so findCallback, every instance and PayLoaderActivity all read the same
     * registry.
     */
    public static CallbackRegistry callbackRegistry = new CallbackRegistry();

    public ChannelSelectorActivity(ActionBarActivity activity) {
        super(activity);
    }

    /**
     * Each set bit hides one channel's whole frame: 1 epay, 2 ecard, 4 mcard, 8 uppay, 16 alipay.
     * For example, flags 10 (8 + 2) hides uppay and ecard and leaves the other three visible;
     * higher bits are ignored.
     */
    private void hideUnavailableChannels(int flags) {
        if (flags != 0) {
            final int epayFlag = 1;
            final int ecardFlag = 2;
            final int mcardFlag = 4;
            final int uppayFlag = 8;
            final int alipayFlag = 16;
            if ((flags & epayFlag) != 0) {
                FrameLayout layout = (FrameLayout)activity.findViewById(R.id.netease_mpay__epay_channel);
                layout.setVisibility(View.GONE);
            }

            if ((flags & ecardFlag) != 0) {
                FrameLayout layout = (FrameLayout)activity.findViewById(R.id.netease_mpay__ecard_channel);
                layout.setVisibility(View.GONE);
            }

            if ((flags & mcardFlag) != 0) {
                FrameLayout layout = (FrameLayout)activity.findViewById(R.id.netease_mpay__mcard_channel);
                layout.setVisibility(View.GONE);
            }

            if ((flags & uppayFlag) != 0) {
                FrameLayout layout = (FrameLayout)activity.findViewById(R.id.netease_mpay__uppay_channel);
                layout.setVisibility(View.GONE);
            }

            if ((flags & alipayFlag) != 0) {
                FrameLayout layout = (FrameLayout)activity.findViewById(R.id.netease_mpay__alipay_channel);
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps the channel name to a page type and a request code, then starts that page for a result
     * with the order bundled under numeric keys. Epay and mcard both use the pay_loader page but
     * get codes 1 and 3, so their results can still be told apart; an unknown name throws.
     */
    void launchChannel(String channelType) {
        String pageType = null;
        int reqCode = 0;

        if (channelType.equals("epay")) {
            pageType = "pay_loader";
            reqCode = 1;
        } else if (channelType.equals("ecard")) {
            pageType = "ecard";
            reqCode = 2;
        } else if (channelType.equals("mcard")) {
            pageType = "pay_loader";
            reqCode = 3;
        } else if (channelType.equals("uppay")) {
            pageType = "uppay";
            reqCode = 4;
        } else  if (channelType.equals("alipay")) {
            pageType = "alipay";
            reqCode = 5;
        } else {
            throw new RuntimeException("Unknown channel: " + channelType);
        }

        // These keys are the ones PayLoaderActivity reads back ("0", "2", "4", "5", "6", "7",
        // "12"). They differ from the keys in this screen's own intent, where "5" is the game id,
        // for example.
        Bundle extras = new Bundle();

        extras.putSerializable("0", orderInfo);
        extras.putString("2", gameId);
        extras.putString("1", userId);
        extras.putString("3", serverId);
        extras.putString("4", orderId);
        extras.putString("5", channelType);
        extras.putString("6", payToken);
        extras.putString("8", orderTitle);
        extras.putString("9", orderDescription);
        extras.putString("10", orderAmount);
        // PayLoaderActivity reads this id back under "7" and looks the callback up with
        // findCallback.
        extras.putLong("7", callbackId);
        extras.putSerializable("11", denominationConfig);
        extras.putSerializable("12", mpayConfig);

        final Intent intent = MpayActivity
                .getLaunchIntent(activity, pageType, extras);

        // The request code chosen above comes back in handleActivityResult, where codes 1 to 5 are
        // handled and any other code closes with result 3.
        activity.startActivityForResult(intent, reqCode);
    }

    private void setupActionBar()
    {
        ActionBarActivity actionBarActivity =
                (ActionBarActivity)activity;
        ActionBar actionBar  = actionBarActivity.getSupportActionBar();
        String title = resources.getString(R.string.netease_mpay__channel_selector_title);
        actionBar.setTitle(title);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void showOrderInfo() {
        TextView textView = (TextView)activity.findViewById(R.id.netease_mpay__order_info);
        // Shows the description, then " | ", then the title; a null part prints as "null" through
        // string concatenation.
        textView.setText(orderDescription + " | " + orderTitle);

        textView = (TextView)activity.findViewById(R.id.netease_mpay__order_amount);
        textView.setText(orderAmount + resources.getString(R.string.netease_mpay__order_amount_unit));
    }

    private PaymentCallback getPaymentCallback() {
        return (PaymentCallback) callbackRegistry.get(callbackId);
    }

    /**
     * Each notify helper passes one fixed code to the callback and does nothing when none is
     * registered; code N is sent by closeWithCode(N+1).
     */
    private void notifyCallbackCode0() {
        PaymentCallback callback = getPaymentCallback();
        if (callback != null) {
            callback.onFinish(0);
        }
    }

    private void notifyCallbackCode1() {
        PaymentCallback callback = getPaymentCallback();
        if (callback != null) {
            callback.onFinish(1);
        }
    }

    private void notifyCallbackCode2() {
        PaymentCallback callback = getPaymentCallback();
        if (callback != null) {
            callback.onFinish(2);
        }
    }

    private void notifyCallbackCode3() {
        PaymentCallback callback = getPaymentCallback();
        if (callback != null) {
            callback.onFinish(3);
        }
    }

    private void notifyCallbackCode4() {
        PaymentCallback callback = getPaymentCallback();
        if (callback != null) {
            callback.onFinish(4);
        }
    }

    /**
     * Each closeWithCodeN sends onFinish(N - 1), sets result N and finishes, with the callback
     * told first. Result 1 means success, 2 unknown or bad input, 3 failure, 4 cancel, and 5 that
     * the player left with Back or Up.
     */
    private void closeWithCode1() {
        notifyCallbackCode0();
        activity.setResult(1);
        activity.finish();
    }

    private void closeWithCode2() {
        notifyCallbackCode1();
        activity.setResult(2);
        activity.finish();
    }

    final void closeWithCode3() {
        notifyCallbackCode2();
        activity.setResult(3);
        activity.finish();
    }

    private void closeWithCode4() {
        notifyCallbackCode3();
        activity.setResult(4);
        activity.finish();
    }

    private void closeWithCode5() {
        notifyCallbackCode4();
        activity.setResult(5);
        activity.finish();
    }

    /**
     * A missing result intent closes with result 3. For request codes 1 to 5, the page's
     * resultCode (1 success, 2 unknown, 3 failed, 6 canceled) picks the callback code. The page's
     * "state" extra, which defaults to 2, decides how far it goes: state 2 also sets this screen's
     * result, while any other state only notifies the callback. The screen finishes either way.
     */
    @Override
    public void handleActivityResult(int requestCode,
                                     int resultCode,
                                     Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        if (data == null) {
            closeWithCode3();
            return;
        }
        final int codeSuccess = 1;
        final int codeUnknown = 2;
        final int codeFailed = 3;
        final int codeCanceled = 6;

        switch (requestCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Example: ResultReturner.finishWithFailure(5) gives resultCode 3 and state 5, so
                // only onFinish(2) is sent and no result is set before the finish below.
                final int state = data.getIntExtra("state", 2);
                if (resultCode == codeSuccess) {

                    // 成功
                    if (state == 2) {
                        this.closeWithCode1();
                    } else {
                        notifyCallbackCode0();
                    }
                } else if (resultCode == codeUnknown) {
                    // 未知
                    if (state == 2) {
                        this.closeWithCode2();
                    } else {
                        notifyCallbackCode1();
                    }
                } else if (resultCode == codeFailed) {
                    // 错误
                    if (state == 2) {
                        this.closeWithCode3();
                    }else {
                        notifyCallbackCode2();
                    }
                } else if (resultCode == codeCanceled) {
                    // A canceled payment saves the last stored account again before reporting.
                    this.resaveLastAccount();
                    // 取消
                    if (state == 2) {
                        this.closeWithCode4();
                    }else {
                        notifyCallbackCode3();
                    }
                }
                // Finishes even when the resultCode matched no branch, for example 5, in which
                // case no callback is sent.
                activity.finish();
                break;
            // An unexpected request code is treated as a failure.
            default:
                closeWithCode3();
                break;
        }
    }

    @Override
    public void handleCreate(Bundle savedInstanceState) {
        resources = activity.getResources();
        super.handleCreate(savedInstanceState);
    }

    @Override
    public boolean selectOptionsItem(MenuItem item) {
        // The action bar's Up button ends the flow like Back does, with onFinish(4) and result 5.
        if (item.getItemId() == android.R.id.home) {
            closeWithCode5();
            return true;
        }

        return super.selectOptionsItem(item);
    }

    @Override
    public void handlePostCreate(Bundle savedInstanceState) {
        super.handlePostCreate(savedInstanceState);

        // Must invoke this method before setContentView
        ActionBarActivity actionBarActivity = (ActionBarActivity)activity;
        actionBarActivity.supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        activity.setContentView(R.layout.netease_mpay__channel_selector);
        resources = activity.getResources();

        setupActionBar();

        final Intent intent = activity.getIntent();
        // A null intent is treated as a failure, with onFinish(2) and result 3.
        if(intent == null) {
            closeWithCode3();
            return;
        }

        mpayConfig = (MpayConfig)intent.getSerializableExtra("12");
        if (mpayConfig != null) {
            // The orientation is only set when the optional config is present.
            activity.setRequestedOrientation(LoginOptionUtils.mapOrientation(mpayConfig.mScreenOrientation));
        }
        // These are this screen's own keys: "2" game, "1" user, "3" server, "4" order, "5" pay
        // token, "9" and "10" app id and key, and "6", "7" and "8" title, description and amount.
        gameId = intent.getStringExtra("2");
        userId = intent.getStringExtra("1");
        serverId = intent.getStringExtra("3");
        orderId = intent.getStringExtra("4");
        payToken = intent.getStringExtra("5");
        appId = intent.getStringExtra("9");
        appKey = intent.getStringExtra("10");
        orderTitle = intent.getStringExtra("6");
        orderDescription = intent.getStringExtra("7");
        orderAmount = intent.getStringExtra("8");
        channelFlags = intent.getIntExtra("11", 0);
        // A missing id reads as -1. A negative id leaves callbackId null, which handleDestroy and
        // handlePostResume test for, and the screen closes with result 2.
        callbackId = intent.getLongExtra("0", -1);
        if (callbackId < 0) {
            callbackId = null;
            closeWithCode2();
            return;
        }

        // A missing or non-numeric amount, or one of zero or below such as "0" or "-1.5", closes
        // with onFinish(1) and result 2.
        if (orderAmount == null || EncodeUtils.isInvalidAmount(orderAmount) || Double.valueOf(orderAmount) <= 0) {
            closeWithCode2();
            return;
        }

        // appId and appKey become the order's orderId and payUrl below.
        if (appId == null || appKey == null) {
            closeWithCode2();
            return;
        }

        // Hidden channels still get a listener below; only their frame is gone.
        hideUnavailableChannels(channelFlags);

        activity.findViewById(R.id.netease_mpay__epay).setOnClickListener(new ChannelClickListener(this, "epay"));
        activity.findViewById(R.id.netease_mpay__ecard).setOnClickListener(new ChannelClickListener(this, "ecard"));
        activity.findViewById(R.id.netease_mpay__mcard).setOnClickListener(new ChannelClickListener(this, "mcard"));
        activity.findViewById(R.id.netease_mpay__uppay).setOnClickListener(new ChannelClickListener(this, "uppay"));
        activity.findViewById(R.id.netease_mpay__alipay).setOnClickListener(new ChannelClickListener(this, "alipay"));

        // ChannelQueryTask reads channelClient, so the client must exist before the task is
        // started below.
        channelClient = new GameApiClient(activity, payToken);
        orderInfo = new OrderParams();
        orderInfo.orderId = appId;
        orderInfo.payUrl = appKey;

        showOrderInfo();

        // The query only disables channel views and fills denominationConfig, so a tap made before
        // it finishes launches the channel with whatever config is already set.
        new ChannelQueryTask(this).execute();
    }

    @Override
    public void handlePostResume() {
        super.handlePostResume();
        if (callbackRegistry == null) {
            closeWithCode3();
            return;
        }

        if (callbackId == null || callbackRegistry.get(callbackId) == null) {
            closeWithCode3();
        }
    }

    /**
     * Removes this screen's callback from the static registry; with no id there is nothing to
     * remove.
     */
    @Override
    public void handleDestroy() {
        if (callbackId != null) {
            callbackRegistry.remove(callbackId);
        }
        super.handleDestroy();
    }

    /**
     * Back reports onFinish(4) and result 5, then still lets the base class decide whether the
     * press is consumed.
     */
    @Override
    public boolean consumeBackPress() {
        this.closeWithCode5();
        return super.consumeBackPress();
    }

    /**
     * Writes the last stored account back with its own username, login type and token. Login type
     * 1 returns right after the save, and when no account is stored nothing is saved.
     */
    private void resaveLastAccount() {

        AccountStore accountStore = new AccountStore(activity);
        AccountInfo2 lastAccount = accountStore.getLastAccount();

        if (lastAccount != null) {
            if (lastAccount.loginType == 1) {
                accountStore.saveAccount(lastAccount.username, lastAccount.loginType, lastAccount.token);
                return;
            }

            accountStore.saveAccount(lastAccount.username,
                    lastAccount.loginType,
                    lastAccount.token);
        }
    }

}
