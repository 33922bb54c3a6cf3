/*
 * Used when no equipment type matches, its doPay reports onCancel at once, so no payment through
 * it can succeed.
 */
package cn.com.pelribex.canyin7.pay;

import android.content.Context;

public class FallbackPayment extends PaymentBase {

    public FallbackPayment(Context context) {
        super(context);
    }

    @Override
    protected void doPay(Float amount, String posSn, String merchantNo) {
        // do nothing but call onCancel.
        callback.onCancel();
    }

}
