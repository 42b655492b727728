/*
 * Builds launch intents for the action-bar host and maps its numeric type strings to web-page
 * handlers. getLaunchIntent copies any extras and then sets "type". MpayLoginActivity.onCreate
 * reads that extra back and passes it to this class's createHandler, and every later lifecycle
 * call goes to the chosen handler.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts the web pages of the login flow, which show an action bar. The type string given to
 * getLaunchIntent picks the handler; MpayLoginActivity forwards the lifecycle to it.
 */
public class MpayLoginActionBarActivity extends MpayLoginActivity {

    /**
     * Same as the four-argument form with no custom class, so this class itself is started.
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
     * Replaces the base switch outright, so types such as "login" are unknown here and take the
     * unknown-type path. On that path the activity finishes, yet an empty LoginHandler is still
     * returned, so the forwarded lifecycle calls have a target. For example, "3" and "4" both
     * build a WeiboLoginPage that differs from type "2" only in ursType.
     */
    @Override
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
}
