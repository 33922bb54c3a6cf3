/*
 * Chooses the payment channel from the configured equipment code, which is read from the
 * application config on each call. Each case builds a new instance around the given context, and
 * every PaymentBase constructor requires that context to be an Activity. Codes without a case get
 * FallbackPayment, which cancels at once. The case set matches PaymentBase.isCurrentTypeSupported.
 */
package cn.com.pelribex.canyin7.pay;

import android.content.Context;

import cn.com.pelribex.canyin7.TCSLApplication;

public class PaymentFactory {

    public static PaymentBase create(Context context) {
        PaymentBase instance;
        switch (TCSLApplication.getInstance().getExistingConfig().getEquipment()) {
            case 10:
                instance = new PermissionPayment(context);
                break;
            case 1:
                instance = new LklActivityPayment(context);
                break;
            case 2:
                instance = new WeipassPayment(context);
                break;
            case 7:
                instance = new UmsQmhPayment(context);
                break;
            case 4:
                instance = new CashboxPayment(context);
                break;
            case 8:
                instance = new CposPayment(context);
                break;
            case 6:
                instance = new ErpPayment(context);
                break;
            case 11:
                instance = new UnionPayPayment(context);
                break;
            default:
                instance = new FallbackPayment(context); // fallback
        }
        return instance;
    }

}
