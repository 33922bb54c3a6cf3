package com.iboxpay.cashbox.minisdk.model;

/**
 * Stand-in for part of the iboxpay cashbox (盒子) SDK, which is not on Maven Central; see CashboxProxy.
 */
public class ParcelableBitmap {
}
