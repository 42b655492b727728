/*
 * Static helpers with no state, each reading a value passed in.
 */
package com.netease.mpay;

import android.content.pm.ActivityInfo;

/**
 * Reads MpayConfig values: the screen orientation, the login option bits, and which account
 * centre tools to show (each needs the caller's setting and the switch in the stored profile).
 */
class LoginOptionUtils {

    /**
     * Config value 1 gives sensor landscape, 2 gives sensor portrait, and any other value gives
     * unspecified, which leaves orientation to the system.
     */
    static int mapOrientation(int orientation) {
        if (orientation == 1) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else if (orientation == 2) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Guest login is on with bit 1 and Weibo with bit 2. Example: flags 0 gives true (URS only);
     * flags 2 gives false, since Weibo stays on.
     */
    static boolean isUrsLoginOnly(int flags) {
        return isGuestLoginDisabled(flags) && isWeiboLoginDisabled(flags);
    }

    static boolean isGuestLoginDisabled(int flags) {
        return (flags & 1) == 0;
    }

    static boolean isWeiboLoginDisabled(int flags) {
        return (flags & 2) == 0;
    }

    static boolean isForumEnabled(int loginType, String forumUrl, ProfileRecord profile) {
        return forumUrl != null && profile.forum;
    }

    static boolean isPointsEnabled(int loginType, boolean pointsEnabled, ProfileRecord profile) {
        return pointsEnabled && profile.points;
    }

    static boolean isInvitesEnabled(int loginType, boolean invitesEnabled, ProfileRecord profile) {
        // Login type 2 never gets invites, whatever the other settings are.
        return loginType != 2 && invitesEnabled && profile.share;
    }

    /**
     * True when at least one of the three checks above passes for the same inputs.
     */
    static boolean isAnyEnabled(int loginType, String forumUrl, boolean pointsEnabled, boolean invitesEnabled,
                                ProfileRecord profile) {
        return isForumEnabled(loginType, forumUrl, profile) || isPointsEnabled(loginType, pointsEnabled, profile)
                || isInvitesEnabled(loginType, invitesEnabled, profile);
    }
}
