/*
 * Gives the SDK's activities the support-library names for the action bar and window features,
 * while the platform versions do the work underneath. getSupportActionBar wraps getActionBar,
 * which returns null when there is no action bar, and the wrapper then ignores calls.
 */
package com.netease.mpay.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * FragmentActivity with the action bar and window features of the platform under the names the
 * SDK calls. Its theme must have an action bar for the title and home settings to show.
 */
public class ActionBarActivity extends FragmentActivity {

    /**
     * Builds a new wrapper on every call; nothing is cached.
     */
    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }

    public boolean supportRequestWindowFeature(int featureId) {
        // Like requestWindowFeature, it takes effect only before the content view is set.
        return requestWindowFeature(featureId);
    }

    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        setProgressBarIndeterminateVisibility(visible);
    }
}
