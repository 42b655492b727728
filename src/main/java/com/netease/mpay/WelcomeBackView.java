/*
 * Supplies a welcome-back view to code that takes a CustomViewProvider. The constructor builds a
 * WelcomeBackLayout with the given logo and message, and the size getters return the dimensions
 * that layout recorded when it was inflated.
 */
package com.netease.mpay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

public class WelcomeBackView implements com.netease.mpay.widget.CustomViewProvider {

    private WelcomeBackLayout view;

    public WelcomeBackView(Context context, Drawable logoDrawable, String message) {
        view = new WelcomeBackLayout(this, context);
        view.setContent(logoDrawable, message);
    }

    @Override
    public LinearLayout getView() {
        return view;
    }

    @Override
    public int getWidth() {
        return view.width;
    }

    @Override
    public int getHeight() {
        return view.height;
    }
}
