/*
 * Routes a tap on a channel view to the selector's launchChannel with this listener's channel
 * name. All listeners share the selector's channelClicked flag, so once a tap sets it, taps on any
 * channel are ignored.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class ChannelClickListener
        extends SafeClickListener {
    final ChannelSelectorActivity activity;

    String channelName;

    public ChannelClickListener(ChannelSelectorActivity activity, String channelName) {
        this.activity = activity;
        this.channelName = channelName;
    }

    @Override
    protected void onSafeClick(final View v) {
        if (!this.activity.channelClicked) {
            this.activity.channelClicked = true;
            this.activity.launchChannel(this.channelName);
        }
    }
}
