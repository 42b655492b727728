package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.netease.mpay.support.v7.app.ActionBarActivity;

/**
 * Hosts the web pages of the login flow, which show an action bar. The type string given to
 * getLaunchIntent picks the handler, and the activity's lifecycle is forwarded to it. MpayActivity
 * reuses the forwarding with its own types.
 */
public class MpayLoginActionBarActivity extends ActionBarActivity {

    private LoginHandler handler;

    /**
     * Types: "0" WebPageFragment, "1" PointsWebFragment, "2" WeiboLoginPage, "3" and "4" the URS
     * registration page (WeiboLoginPage with ursType). Extras may be null.
     */
    public static Intent getLaunchIntent(Activity activity, String type, Bundle extras) {
        return getLaunchIntent(activity, type, extras, null);
    }

    /**
     * A non-null activityClass (the game's own subclass) is started instead of this class.
     */
    public static Intent getLaunchIntent(Activity activity, String type, Bundle extras, Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass != null ? activityClass : MpayLoginActionBarActivity.class);
        // Put after the extras, so a forwarded bundle cannot carry the caller's type along.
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
        if ("0".equals(type)) {
            return new WebPageFragment(this);
        } else if ("1".equals(type)) {
            return new PointsWebFragment(this);
        } else if ("2".equals(type)) {
            return new WeiboLoginPage(this);
        } else if ("3".equals(type) || "4".equals(type)) {
            // The URS registration page ends with mpayjs://oauth/urs/success, which the Weibo
            // page's client already turns into result 0 with the login extras.
            WeiboLoginPage page = new WeiboLoginPage(this);
            page.ursType = type;
            return page;
        }
        finish();
        return new LoginHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handler = createHandler(getIntent().getStringExtra("type"));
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
        return handler.selectOptionsItem(item) || super.onOptionsItemSelected(item);
    }
}
