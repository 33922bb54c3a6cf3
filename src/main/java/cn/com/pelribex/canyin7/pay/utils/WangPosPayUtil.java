/*
 * Sends WangPOS cashier requests by two routes. startPayment passes a parameter map to
 * ConsumeServiceClient and turns its JSON reply into listener calls. clearAllOutOrders and
 * payByWangPos encode JSON as UTF-8 and hand it to the given service object under BIZ_ID, with the
 * action clearOutOrders or pay. Payments name the trade by posSn and the activity to return to,
 * and the amount is rounded to whole cents, so 8.5 becomes "850".
 */
package cn.com.pelribex.canyin7.pay.utils;

import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.pay.PayListener;

import com.h.consume.ConsumeServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 旺POS收银: requests to the WangPOS cashier, either through the weipass service invoker or
 * through the cashier's consume service. Amounts go out in cents.
 */
public class WangPosPayUtil {

    private static final String BIZ_ID = "cashier";

    /**
     * Pays through the cashier's consume service. Binding it without the cashier's permission
     * throws SecurityException.
     */
    public static void startPayment(final PayListener listener, Float amount, String activityClass, String posSn) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("out_trade_no", posSn);
        params.put("total_fee", String.valueOf(Math.round(amount * 100)));
        params.put("return_activity", activityClass);
        ConsumeServiceClient.consume(TCSLApplication.getInstance(), params, new ConsumeServiceClient.ConsumeResultListener() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // errCode "0" means success. A missing errCode or errMsg throws JSONException,
                    // which ends in the generic data-error failure.
                    if ("0".equals(json.getString("errCode"))) {
                        // optString gives an empty reference when trace_no is absent.
                        listener.onSuccess("旺POS支付成功", json.optString("trace_no"));
                    } else {
                        listener.onFail(json.getString("errMsg"));
                    }
                } catch (JSONException e) {
                    listener.onFail("数据出现异常");
                }
            }

            @Override
            public void onError(String error) {
                listener.onFail(error);
            }
        });
    }

    /** Clears orders the cashier still holds for this app, before a new payment. */
    public static void clearAllOutOrders(cn.weipass.a.a.a_2 service, String packageName,
                                         cn.weipass.a.a.a_2.a_3 listener) throws UnsupportedEncodingException {
        JSONObject json = new JSONObject();
        try {
            json.put("app_id", packageName);
        } catch (JSONException e) {
            // put throws only for a null key, and this key is a literal, so the checked exception
            // is rethrown unchecked rather than declared.
            throw new IllegalStateException(e);
        }
        // Encoding with getBytes("UTF-8") is what forces the method to declare
        // UnsupportedEncodingException.
        service.a(BIZ_ID, "clearOutOrders", json.toString().getBytes("UTF-8"), listener);
    }

    public static void payByWangPos(cn.weipass.a.a.a_2 service, cn.weipass.a.a.a_2.a_3 listener, Float amount,
                                    String packageName, String activityClass, String posSn)
            throws UnsupportedEncodingException, JSONException {
        JSONObject json = new JSONObject();
        json.put("app_id", packageName);
        json.put("return_activity", activityClass);
        json.put("out_trade_no", posSn);
        json.put("total_fee", String.valueOf(Math.round(amount * 100)));
        service.a(BIZ_ID, "pay", json.toString().getBytes("UTF-8"), listener);
    }
}
