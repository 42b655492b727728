/*
 * Holds the caller's screen options as public fields that screens read directly. The field
 * initializers are the defaults, so a fresh config offers both guest and Weibo login (3 sets bits
 * 1 and 2), and every other field starts at 0, false or null.
 */
package com.netease.mpay;

import java.io.Serializable;

/**
 * The caller's settings for the SDK screens. Passed between activities as a Serializable extra; a
 * screen that gets none uses these defaults.
 */
public class MpayConfig implements Serializable {
    /**
     * 1 landscape, 2 portrait, anything else follows the device (LoginOptionUtils.mapOrientation).
     */
    public int mScreenOrientation;

    /**
     * Bit 1 offers guest login and bit 2 Weibo login. With neither, the chooser goes straight to
     * URS login.
     */
    public int mLoginOptions = 3;

    public boolean mGamePointsEnabled;

    public boolean mGameInvitesEnabled;

    public String mForumUrl;

    public String mForumTitle;

    /**
     * Host class for the action-bar screens, given to MpayLoginActionBarActivity.getLaunchIntent;
     * null keeps the default.
     */
    public Class<?> mCustomActionBarActivityClass;
}
