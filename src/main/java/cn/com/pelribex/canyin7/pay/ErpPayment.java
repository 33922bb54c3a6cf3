/*
 * Launches an external cashier activity for a sale and turns its result into calls on the shared
 * PayListener. doPay converts the amount to whole cents and starts the activity with request code
 * 28415, and onActivityResult claims only that code. Any exception while building or starting the
 * intent ends in onCancel instead of reaching the caller.
 */
package cn.com.pelribex.canyin7.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.pelribex.canyin7.utils.CalcUtils;

public class ErpPayment extends PaymentBase {

    public ErpPayment(Context context) {
        super(context);
    }

    @Override
    protected void doPay(Float amount, String posSn, String merchantNo) {
        try {
            Intent intent = new Intent();
            // 以分为单位，需为整数
            int centAmount = Math.round(CalcUtils.multiplyAsFloat(amount, 100).floatValue());
            intent.setComponent(new ComponentName("com.sankuai.poscashier",
                            "com.sankuai.poscashier.activity.cashier.ErpCashierHomeActivity"));
            intent.putExtra("amount", centAmount);
            intent.putExtra("erp_order_id", posSn); // 业务订单号
            intent.putExtra("erp_app_id", packageName); // 商家应用的包名
            intent.putExtra("erp_desk_id", "");
            intent.putExtra("erp_app_key", "YOUR_ERP_APP_KEY");
            // This request code must stay equal to the one checked in onActivityResult, or the
            // result will not be claimed here.
            activity.startActivityForResult(intent, 28415);
        } catch (Exception e) {
            callback.onCancel();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if (requestCode == 28415) {
            // Result codes other than -3, -2, -1 and 0 reach no callback but still count as handled.
            switch (resultCode) {
                case -3:
                	callback.onFail("交易异常");
                    break;
                case -2:
                    // The failure text is taken from the reason extra of the returned intent.
                    callback.onFail(data.getStringExtra("reason"));
                    break;
                case Activity.RESULT_OK:
                    String ref = data.getStringExtra("trace_no");
                    // An empty or missing trace number is replaced by a fixed text, so onSuccess
                    // always receives a non-empty reference.
                    if(TextUtils.isEmpty(ref))
                    {
                        ref = "美团智能收银异常数据";
                    }
                    callback.onSuccess("美团支付成功", ref);
                    break;
                case Activity.RESULT_CANCELED:
                    callback.onFail("交易取消");
                    break;
                default:
                    break;
            }
            handled = true;
        }
        return handled;
    }
}
