package com.netease.mpay;

import java.io.Serializable;

/**
 * Passed between activities as a Serializable extra under "0". productName holds appId and
 * productId holds appKey.
 */
public class OrderParams  implements Serializable {
    public String productId;
    public String productName;
}
