/*
 * Starts the login screens and routes the activity's lifecycle into a LoginHandler chosen by the
 * intent's "type" extra. onCreate builds the handler once through createHandler, which subclasses
 * override. Every later callback (results, configuration, resume, pause, destroy, the back key and
 * the menu) goes to that one handler. The handler is the only state the activity keeps, and it
 * must exist before any other callback runs.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.netease.mpay.support.v7.app.ActionBarActivity;

/**
 * Hosts the login screens that have no action bar. The type string given to getLaunchIntent picks
 * the handler, and the activity's lifecycle is forwarded to it; the other hosts reuse the forwarding
 * with their own types.
 */
public class MpayLoginActivity extends ActionBarActivity {

    private LoginHandler handler;

    public static Intent getLaunchIntent(Activity activity, String type, Bundle extras) {
        Intent intent = new Intent(activity, MpayLoginActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * An unknown type gets the base handler, which shows nothing, and the activity closes.
     */
    LoginHandler createHandler(String type) {
        if ("login".equals(type)) {
            return new LoginPresenter(this);
        } else if ("manage".equals(type)) {
            return new ManageHandler(this);
        } else if (type != null && type.startsWith("background_login")) {
            return new AuthLauncher(this, type.substring("background_login".length()));
        } else if ("ursLogin".equals(type)) {
            return new UrsLoginPage(this);
        } else if ("urs_direct_login".equals(type)) {
            return new UrsLoginDelegate(this);
        } else if ("bind_login".equals(type)) {
            return new BindUrsLoginPage(this);
        } else if ("game_points".equals(type)) {
            return new GamePointsLoginDelegate(this);
        }
        finish();
        return new LoginHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing "type" extra reads as null and so takes the unknown-type path.
        handler = createHandler(getIntent().getStringExtra("type"));
        // handleCreate runs before super.onCreate, that is, before FragmentActivity restores any
        // saved fragments, and handlePostCreate runs after it.
        handler.handleCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        handler.handlePostCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handler.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handler.handleConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.handleResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        handler.handlePostResume();
    }

    @Override
    protected void onPause() {
        // Pause and destroy reach the handler before the superclass; resume reaches it after.
        handler.handlePause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.handleDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The handler sees the back key first, and the default back action runs only when the
        // handler returns false.
        if (!handler.consumeBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return handler.createOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The handler gets the first chance at every item, and items it leaves unhandled fall back
        // to the superclass.
        return handler.selectOptionsItem(item) || super.onOptionsItemSelected(item);
    }
}
