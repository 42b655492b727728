/*
 * Shows custom content as a toast built on the application context. setContent wraps the
 * provider's view in a new FrameLayout at the provider's size and installs it, and show then
 * displays it.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * A toast with custom content. Being a toast, it stays on screen after the activity finishes.
 */
public class FloatingToast {
    private Context context;
    private Toast toast;

    public FloatingToast(Context context) {
        // Using the application context keeps the toast from holding a reference to the activity.
        this.context = context.getApplicationContext();
        toast = new Toast(this.context);
    }

    public void setContent(CustomViewProvider content) {
        FrameLayout frame = new FrameLayout(context);
        frame.addView(content.getView(), new FrameLayout.LayoutParams(content.getWidth(), content.getHeight()));
        toast.setView(frame);
    }

    /**
     * Needs setContent first, because a Toast made with its constructor has no view to show.
     */
    public void show() {
        toast.show();
    }
}
