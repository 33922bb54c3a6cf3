package com.iboxpay.cashbox.minisdk;

/**
 * Stand-in for part of the iboxpay cashbox (盒子) SDK, which is not on Maven Central; see CashboxProxy.
 */
public enum PayType {
    TYPE_CARD
}
