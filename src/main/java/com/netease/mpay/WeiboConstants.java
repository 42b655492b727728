/*
 * Holds the host whose pages WeiboWebViewClient treats as the Weibo login page.
 */
package com.netease.mpay;

final class WeiboConstants {

    public static String host = "api.weibo.com";

}
