/*
 * The constructor receives Resources for the messages but adds no entries, so errorPatterns stays
 * empty and any lookup finds nothing.
 */
package com.netease.mpay;

import android.content.res.Resources;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URL patterns the EPay page hands to another app, each with the message shown when no app can
 * open it. None are known here: links that are not http(s) go to the client's own fallback.
 */
class ErrorMessageMapper {
    Map<String, String> errorPatterns = new LinkedHashMap<String, String>();

    ErrorMessageMapper(Resources resources) {
    }
}
