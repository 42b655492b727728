package com.netease.mpay;

import android.content.pm.ActivityInfo;

/**
 * Reads MpayConfig values: the screen orientation, the login option bits, and which account
 * centre tools to show (each needs the caller's setting and the switch in the stored profile).
 */
class LoginOptionUtils {

    static int mapOrientation(int orientation) {
        if (orientation == 1) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else if (orientation == 2) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    static boolean isFlagsClear(int flags) {
        return isFlagOneClear(flags) && isFlagTwoClear(flags);
    }

    static boolean isFlagOneClear(int flags) {
        return (flags & 1) == 0;
    }

    static boolean isFlagTwoClear(int flags) {
        return (flags & 2) == 0;
    }

    static boolean isTextEnabled(int loginType, String forumUrl, ProfileRecord profile) {
        return forumUrl != null && profile.forum;
    }

    static boolean isFlagEnabled(int loginType, boolean pointsEnabled, ProfileRecord profile) {
        return pointsEnabled && profile.points;
    }

    static boolean isEnabledWhenNotType2(int loginType, boolean invitesEnabled, ProfileRecord profile) {
        return loginType != 2 && invitesEnabled && profile.share;
    }

    static boolean isAnyEnabled(int loginType, String forumUrl, boolean pointsEnabled, boolean invitesEnabled,
                                ProfileRecord profile) {
        return isTextEnabled(loginType, forumUrl, profile) || isFlagEnabled(loginType, pointsEnabled, profile)
                || isEnabledWhenNotType2(loginType, invitesEnabled, profile);
    }
}
