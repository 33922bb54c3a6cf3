/*
 * Starts a payment through WangPosPayUtil, passing the listener, the amount, the host activity's
 * class name and the order number. A SecurityException is reported through onFail with a
 * permission message. Any other exception becomes onCancel.
 */
package cn.com.pelribex.canyin7.pay;

import android.content.Context;

import cn.com.pelribex.canyin7.pay.utils.WangPosPayUtil;

public class PermissionPayment extends PaymentBase {

    public PermissionPayment(Context context) {
        super(context);
    }

    @Override
    protected void doPay(Float amount, String posSn, String merchantNo) {
        String activityClass = activity.getClass().getName();
        try {
            WangPosPayUtil.startPayment(callback, amount, activityClass, posSn);
        } catch (SecurityException e) {
            callback.onFail("没有支付权限，请联系开发人员");
        } catch (Exception e) {
            callback.onCancel();
        }
    }

}
