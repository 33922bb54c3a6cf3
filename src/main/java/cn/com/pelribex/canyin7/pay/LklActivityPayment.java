/*
 * Starts the external cashier app's payment menu as an activity with request code 6 and reads the
 * answer in onActivityResult, which the hosting activity must forward here. Any launch error, such
 * as the app not being installed, is reported as a cancel.
 */
package cn.com.pelribex.canyin7.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.pelribex.canyin7.utils.MoneyFormat;

/**
 * 拉起外部收银应用刷卡: hands the amount to the terminal's cashier app and maps its result onto
 * the listener.
 */
public class LklActivityPayment extends PaymentBase {

    public LklActivityPayment(Context context) {
        super(context);
    }

    @Override
    protected void doPay(Float amount, String posSn, String merchantNo) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.lkl.cloudpos.payment",
                    "com.lkl.cloudpos.payment.activity.MainMenuActivity"));
            Bundle bundle = new Bundle();
            bundle.putString("proc_tp", "00");
            bundle.putString("pay_tp", "0");
            bundle.putString("amt", MoneyFormat.formatAmount(amount)); //交易金额
            bundle.putString("msg_tp", "0200"); //消息类型
            bundle.putString("proc_cd", "000000");
            bundle.putString("order_no", posSn); //商家交易订单号
            bundle.putString("appid", packageName); //应用的包名
            bundle.putString("time_stamp", timestamp); //时间戳yyyyMMddHHmmss14位字符串
            bundle.putString("order_info", "星河餐饮智能POS手机点餐");
            intent.putExtras(bundle);
            // Request code 6 must match the check in onActivityResult.
            activity.startActivityForResult(intent, 6);
        } catch (Exception e) {
            callback.onCancel();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false leaves other request codes to other handlers in the host.
        if (requestCode != 6) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            // This path has no trace number to report, so ref is empty.
            callback.onSuccess("拉卡拉支付成功", "");
        } else {
            // A result that is not OK and carries a reason string is a failure. Without a reason,
            // it counts as a cancel.
            String reason = data == null ? null : data.getStringExtra("reason");
            if (reason == null) {
                callback.onCancel();
            } else {
                callback.onFail(reason);
            }
        }
        return true;
    }
}
