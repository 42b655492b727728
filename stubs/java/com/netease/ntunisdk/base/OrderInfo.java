// Stand-in for the unified SDK's OrderInfo (com.netease.ntunisdk.base): an order to check, and the product registry.
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

/**
 * An order the game asks the SDK to check. The SDK fills in the status and the pay channel.
 */
public class OrderInfo {
    public static final int ORDER_STATUS_NOT_PAID = 1;

    /** Product id to the channel product ids it was registered with (empty when none). */
    public static final Map<String, Map<String, String>> products = new HashMap<String, Map<String, String>>();

    private String orderId;
    private String orderDesc;
    private String orderEtc;
    private int orderStatus = ORDER_STATUS_NOT_PAID;
    private String payChannel;

    public OrderInfo(String productId) {
    }

    public static void regProduct(String id, String name, float price, int type) {
        regProduct(id, name, price, type, new HashMap<String, String>());
    }

    public static void regProduct(String id, String name, float price, int type, Map<String, String> sdkPids) {
        products.put(id, sdkPids);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public String getOrderEtc() {
        return orderEtc;
    }

    public void setOrderEtc(String orderEtc) {
        this.orderEtc = orderEtc;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }
}
