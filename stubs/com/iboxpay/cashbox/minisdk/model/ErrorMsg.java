package com.iboxpay.cashbox.minisdk.model;

/**
 * Stand-in for part of the iboxpay cashbox (盒子) SDK, which is not on Maven Central; see CashboxProxy.
 */
public class ErrorMsg {
    private final String errorCode;
    private final String errorMsg;

    public ErrorMsg(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
