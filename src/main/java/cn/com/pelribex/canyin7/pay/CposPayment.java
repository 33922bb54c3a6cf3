/*
 * Implements doPay without any device call: it reports a fixed failure message synchronously,
 * inside doPay.
 */
package cn.com.pelribex.canyin7.pay;

import android.content.Context;

/**
 * CPOS终端: its device service offers card readers and a printer but no payment, so a card
 * payment ends at once as a failure the cashier can read.
 */
public class CposPayment extends PaymentBase {

    public CposPayment(Context context) {
        super(context);
    }

    @Override
    protected void doPay(Float amount, String posSn, String merchantNo) {
        callback.onFail("该设备不支持刷卡支付");
    }
}
