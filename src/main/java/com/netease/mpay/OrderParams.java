package com.netease.mpay;

import java.io.Serializable;

/**
 * Passed between activities as a Serializable extra under "0". orderId holds appId and
 * payUrl holds appKey.
 */
public class OrderParams  implements Serializable {
    public String payUrl;
    public String orderId;
}
