/*
 * Pays through a Weipass handle in two steps. doPay first asks WangPosPayUtil to clear outstanding
 * orders for this package, and only when that request answers is the payment request sent. The
 * final answer arrives in responseListener, which parses the returned bytes as JSON. It reports
 * success when errCode is "0" and otherwise calls onFail with errMsg; malformed JSON fails too.
 * The handle and responseListener are set once in the constructor and reused for every payment.
 * The clearing listener is built fresh on each call so it captures that call's amount and order
 * number.
 */
package cn.com.pelribex.canyin7.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.pelribex.canyin7.crm.util.CrmLogger;
import cn.com.pelribex.canyin7.pay.utils.WangPosPayUtil;

public class WeipassPayment extends PaymentBase {

    private cn.weipass.a.a.a_2 weipassService;
    private Activity hostActivity;
    private cn.weipass.a.a.a_2.a_3 responseListener;

    public WeipassPayment(Context context) {
        super(context);
        try {
            // The base constructor has already cast the same context, so this cast cannot fail and
            // hostActivity equals activity.
            hostActivity = (Activity) context;
        } catch (Exception e) {
            throw new IllegalArgumentException("the class must be the children of Activity");
        }
        initCallbacks();
    }

    private void initCallbacks() {
        weipassService = cn.weipass.a.a.b.e.e().c();
        responseListener = new cn.weipass.a.a.a_2.a_3() {

            // payment response
            @Override
            public void a(String sdCode, String token, byte[] data) {
                Log.i(logTag,
                        "wp onResponsesdCode = " + sdCode + " , token = " + token + " , data = "
                                + new String(data));
                try {
                    // The bytes are decoded with the platform default charset.
                    String result = new String(data);
                    JSONObject jsonObject;
                    jsonObject = new JSONObject(result);
                    // A missing errCode or errMsg key throws JSONException, which lands in the
                    // data-error branch below.
                    String errCode = jsonObject.getString("errCode");
                    String errMsg = jsonObject.getString("errMsg");
                    if ("0".equals(errCode)) {
                        callback.onSuccess("旺POS支付成功", "");
                        CrmLogger.logCrm(context, "旺POS支付成功", errCode + " -- " + errMsg);
                    } else {
                        callback.onFail(errMsg);
                        CrmLogger.logCrm(context, "旺POS支付失败", errCode + " -- " + errMsg);
                    }
                } catch (JSONException e) {
                    callback.onFail("数据出现异常");
                    CrmLogger.logCrm(context, "旺POS支付数据出现异常", "");
                }
            }

            // service subscription finished
            @Override
            public void a(boolean arg0, String arg1) {
                Log.d(logTag, "wp onResponse onFinishSubscribeService");
            }
        };
    }

    @Override
    protected void doPay(Float amount, String posSn, String merchantNo) {
        subscribeThenPay(amount, posSn);
    }

    private void subscribeThenPay(final Float money, final String posSn) {
        cn.weipass.a.a.a_2.a_3 innerResListener = new cn.weipass.a.a.a_2.a_3() {

            // The payment request follows whatever the clearing reply contains; sdCode, token and
            // data are not inspected.
            @Override
            public void a(String sdCode, String token, byte[] data) {
                sendPayRequest(money, posSn);
            }

            @Override
            public void a(boolean isSuccess, String errMsg) {
            }

        };
        try {
            WangPosPayUtil.clearAllOutOrders(weipassService, packageName, innerResListener);
        } catch (UnsupportedEncodingException e) {
            // Only UnsupportedEncodingException is turned into onCancel here; other exceptions
            // propagate to the caller of startPay.
            callback.onCancel();
        }
    }

    private void sendPayRequest(Float amount, String posSn) {
        String activityClass = hostActivity.getClass().getName();
        try {
            WangPosPayUtil.payByWangPos(weipassService, responseListener, amount, packageName, activityClass, posSn);
        } catch (Exception e) {
            // This runs inside the clearing listener's callback, so a failure here reaches the
            // payer only through onCancel.
            callback.onCancel();
        }
    }

}
