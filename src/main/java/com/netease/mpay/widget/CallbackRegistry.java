/*
 * A HashMap from Long keys to arbitrary objects, with no behaviour of its own.
 */
package com.netease.mpay.widget;

import java.util.HashMap;

public class CallbackRegistry extends HashMap<Long, Object> {
}
