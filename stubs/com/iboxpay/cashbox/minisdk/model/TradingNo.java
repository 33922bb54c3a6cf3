package com.iboxpay.cashbox.minisdk.model;

/**
 * Stand-in for part of the iboxpay cashbox (盒子) SDK, which is not on Maven Central; see CashboxProxy.
 * The order number and the cashbox trade number of a past trade.
 */
public class TradingNo {
    private final String outTradeNo;
    private final String tradeNo;

    public TradingNo(String outTradeNo, String tradeNo) {
        this.outTradeNo = outTradeNo;
        this.tradeNo = tradeNo;
    }

    public String getTradeNo() {
        return tradeNo;
    }
}
