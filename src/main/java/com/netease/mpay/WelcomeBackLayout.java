/*
 * View that inflates the welcome-back layout into itself and shows a channel logo and a message.
 * Its width and height are copied once, in the constructor, from the layout parameters of the
 * inflated root, so WelcomeBackView can report the size the layout declares. These are raw
 * layout-param values and may be MATCH_PARENT or WRAP_CONTENT constants rather than pixels.
 */
package com.netease.mpay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class WelcomeBackLayout extends LinearLayout {

    final WelcomeBackView owner;

    private ImageView logoView;
    private TextView messageView;

    public int width;
    public int height;

    public WelcomeBackLayout(WelcomeBackView owner, Context context) {
        super(context);
        this.owner = owner;

        LayoutInflater.from(context).inflate(R.layout.netease_mpay__login_welcome_back, this);

        View layout = findViewById(R.id.netease_mpay__login_welcome_back_layout);
        logoView = (ImageView) findViewById(R.id.netease_mpay__login_channel_logo);
        messageView = (TextView) findViewById(R.id.netease_mpay__login_message);

        width = layout.getLayoutParams().width;
        height = layout.getLayoutParams().height;
    }

    public void setContent(Drawable logoDrawable, String message) {
        logoView.setImageDrawable(logoDrawable);
        messageView.setText(message);
    }
}
