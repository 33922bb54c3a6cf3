package com.iboxpay.cashbox.minisdk.model;

/**
 * Stand-in for part of the iboxpay cashbox (盒子) SDK, which is not on Maven Central; see CashboxProxy.
 * The slip settings a payment prints with: here only the order title the app sets.
 */
public class PrintPreference {
    private String orderTitle;

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getOrderTitle() {
        return orderTitle;
    }
}
