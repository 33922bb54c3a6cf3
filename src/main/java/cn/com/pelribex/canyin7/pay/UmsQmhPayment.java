/*
 * Pays through a UMS component. doPay sends a consume transaction in cents through UmsTransCaller.
 * onActivityResult handles request code 1000 by reading the filtered result map. When resultCode
 * is 0 and the component is the expected one, the transData JSON is parsed into UmsQmhResult, and
 * the payment succeeds only if its resDesc equals the success text. Every nonzero code fails with
 * a retry message.
 */
package cn.com.pelribex.canyin7.pay;

import android.content.Context;
import android.content.Intent;

import cn.com.pelribex.canyin7.pay.ums.UmsQmhResult;
import cn.com.pelribex.canyin7.pay.ums.UmsTransCaller;

import com.google.gson.Gson;
import com.ums.AppHelper;

import java.util.Map;

public class UmsQmhPayment extends PaymentBase {

    public UmsQmhPayment(Context context) {
        super(context);
    }

    @Override
    protected void doPay(Float amount, String posSn, String merchantNo) {
        // Cents, rounded to the nearest: 8.5 becomes 850.
        UmsTransCaller.consume(activity, Math.round(amount * 100));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if (requestCode == 1000) {
            Map<String, String> resultMap;
            try {
                // A NullPointerException while filtering is reported as a failure, and the result
                // still counts as handled, so it is not passed to another handler.
                resultMap = AppHelper.filterTransResult(data);
            } catch (NullPointerException e) {
                e.printStackTrace();
                callback.onFail("交易失败，请重试！");
                handled = true;
                return handled;
            }

            String appName = resultMap.get("appName");
            switch (Integer.parseInt(resultMap.get("resultCode"))) {
                case 0: {
                    // Result is OK
                    if (appName.equals("全民惠")) {
                        String transData = resultMap.get("transData");
                        Gson gson = new Gson();
                        UmsQmhResult result = gson.fromJson(transData, UmsQmhResult.class);
                        String successDesc = "交易成功";
                        // Comparing from the constant keeps a null resDesc from throwing; such a
                        // result goes to onFail.
                        if (successDesc.equals(result.getResDesc())) {
                            callback.onSuccess("全民惠支付成功", "");
                        } else {
                            callback.onFail(result.getResDesc());
                        }
                    }
                    break;
                }
                default:
                    callback.onFail("交易失败，请重试！");
            }
            handled = true;
        }
        return handled;
    }
}
