/*
 * Subclasses override only the hooks they need. The defaults leave the host's own behaviour
 * unchanged. The false returns of consumeBackPress, createOptionsMenu and selectOptionsItem tell
 * the host the event was not handled here.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of every screen's presenter. The host activity (MpayLoginActivity,
 * MpayLoginActionBarActivity, MpayActivity) creates one for its type string and forwards its
 * lifecycle to the hooks below. The hooks do nothing here.
 */
public class LoginHandler {

    /**
     * The host activity. Hosts that show an action bar pass an ActionBarActivity.
     */
    FragmentActivity activity;

    public LoginHandler(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Tasks such as BindUrsTask call this in onPostExecute to skip UI work once the screen is
     * closing.
     */
    boolean isActivityFinishing() {
        return activity.isFinishing();
    }

    /**
     * Runs before the host's own onCreate, so a theme set here applies to every view.
     */
    public void handleCreate(Bundle savedInstanceState) {
    }

    public void handlePostCreate(Bundle savedInstanceState) {
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handleConfigurationChanged(Configuration newConfig) {
    }

    public void handleResume() {
    }

    public void handlePostResume() {
    }

    public void handlePause() {
    }

    public void handleDestroy() {
    }

    /**
     * Returning true tells the host the back press was handled here, so it skips its default back
     * action.
     */
    public boolean consumeBackPress() {
        return false;
    }

    public boolean createOptionsMenu(Menu menu) {
        return false;
    }

    public boolean selectOptionsItem(MenuItem item) {
        return false;
    }
}
