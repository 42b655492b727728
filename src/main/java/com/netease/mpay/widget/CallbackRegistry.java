package com.netease.mpay.widget;

import java.util.HashMap;

/**
 * Callbacks registered under long ids (put), looked up with get and dropped with remove.
 */
public class CallbackRegistry extends HashMap<Long, Object> {
}
