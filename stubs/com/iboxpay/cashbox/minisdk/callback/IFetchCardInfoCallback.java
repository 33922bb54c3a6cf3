package com.iboxpay.cashbox.minisdk.callback;

import com.iboxpay.cashbox.minisdk.model.ErrorMsg;

/**
 * Stand-in for part of the iboxpay cashbox (盒子) SDK, which is not on Maven Central; see CashboxProxy.
 */
public interface IFetchCardInfoCallback {
    void onFetchCardInfoSuccess(String cardNumber);

    void onFetchCardInfoFail(ErrorMsg msg);
}
