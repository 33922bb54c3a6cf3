package com.iboxpay.cashbox.minisdk.callback;

import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.iboxpay.cashbox.minisdk.model.ParcelableBitmap;
import com.iboxpay.cashbox.minisdk.model.ParcelableMap;

/**
 * Stand-in for part of the iboxpay cashbox (盒子) SDK, which is not on Maven Central; see CashboxProxy.
 */
public interface ITradeCallback {
    void onTradeSuccess(ParcelableMap result);

    void onTradeSuccessWithSign(ParcelableMap result, ParcelableBitmap sign);

    void onTradeFail(ErrorMsg errorMsg);
}
