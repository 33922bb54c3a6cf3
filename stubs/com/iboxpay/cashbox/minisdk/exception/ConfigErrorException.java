package com.iboxpay.cashbox.minisdk.exception;

/**
 * Stand-in for part of the iboxpay cashbox (盒子) SDK, which is not on Maven Central; see CashboxProxy.
 * Thrown when the cashbox configuration is missing or rejected.
 */
public class ConfigErrorException extends Exception {
    public ConfigErrorException(String message) {
        super(message);
    }
}
