/*
 * Wraps the platform action bar and forwards three calls to it, skipping them when the wrapped bar
 * is null. ActionBarActivity builds a new wrapper around getActionBar on every request, so callers
 * need not check whether the theme has an action bar.
 */
package com.netease.mpay.support.v7.app;

/**
 * The members of the platform action bar that the SDK calls. Without an action bar (a theme
 * without one) the calls do nothing.
 */
public class ActionBar {
    /**
     * May be null; each method checks it before use.
     */
    private android.app.ActionBar actionBar;

    public ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setTitle(CharSequence title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(showHome);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }
}
