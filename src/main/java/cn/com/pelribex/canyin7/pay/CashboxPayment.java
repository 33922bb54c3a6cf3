/*
 * Runs a card payment on the cashbox SDK in two steps: initAppInfo signs in with a config built
 * from PayConfig and the merchant number, and only its success callback starts the trade. Each
 * step turns a thrown error into a failure message instead of letting it escape. The SDK config
 * lives in the static Config.config, which startTrade reads again when signing.
 */
package cn.com.pelribex.canyin7.pay;

import android.content.Context;

import cn.com.pelribex.canyin7.pay.utils.PayConfig;
import cn.com.pelribex.canyin7.utils.SignUtils;

import com.iboxpay.cashbox.minisdk.CashboxProxy;
import com.iboxpay.cashbox.minisdk.PayType;
import com.iboxpay.cashbox.minisdk.SignType;
import com.iboxpay.cashbox.minisdk.callback.IAuthCallback;
import com.iboxpay.cashbox.minisdk.callback.ITradeCallback;
import com.iboxpay.cashbox.minisdk.model.Config;
import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.iboxpay.cashbox.minisdk.model.ParcelableBitmap;
import com.iboxpay.cashbox.minisdk.model.ParcelableMap;

/**
 * 盒子支付刷卡: signs in to the cashbox with the merchant number passed as merchantNo, then starts a
 * card trade. The box answers on its own threads, so results are posted to the UI thread.
 */
public class CashboxPayment extends PaymentBase {

    public CashboxPayment(Context context) {
        super(context);
    }

    @Override
    protected void doPay(final Float amount, final String posSn, String merchantNo) {
        // A new Config is built on every payment, so this call's merchant number replaces any
        // earlier one.
        Config.config = new Config(PayConfig.config);
        Config.config.setIboxMchtNo(merchantNo);
        try {
            CashboxProxy.getInstance(activity).initAppInfo(Config.config, new IAuthCallback() {
                @Override
                public void onAuthSuccess() {
                    startTrade(amount, posSn);
                }

                @Override
                public void onAuthFail(ErrorMsg errorMsg) {
                    fail("签到失败。" + errorMsg.getErrorMsg() + "[" + errorMsg.getErrorCode() + "]");
                }
            });
        } catch (Throwable e) {
            fail("签到异常。\n错误信息:" + e.toString());
        }
    }

    private void startTrade(Float amount, String posSn) {
        // Amount in cents, rounded: 12.34 becomes "1234".
        String cents = String.valueOf(Math.round(amount * 100));
        // The transaction id is the timestamp followed by posSn, so two trades for one order
        // differ only in their timestamp.
        String transactionId = timestamp + posSn;
        try {
            // The MD5 sign is computed over the config, the cent amount and posSn with
            // PayConfig.signKey, and is passed alongside the same values.
            CashboxProxy.getInstance(activity).startTrading(PayType.TYPE_CARD, cents, posSn, transactionId,
                    SignType.TYPE_MD5, SignUtils.makeSign(Config.config, cents, posSn, null, PayConfig.signKey, null), new ParcelableMap(), new ITradeCallback() {
                        @Override
                        public void onTradeSuccess(final ParcelableMap result) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // tradeNo from the result map becomes the payment reference;
                                    // if the key is absent, the listener gets null.
                                    callback.onSuccess("盒子支付成功", result.getMap().get("tradeNo"));
                                }
                            });
                        }

                        @Override
                        public void onTradeSuccessWithSign(ParcelableMap result, ParcelableBitmap sign) {
                            // A success that comes with a signature is handled like a plain
                            // success; the signature image is not used.
                            onTradeSuccess(result);
                        }

                        @Override
                        public void onTradeFail(ErrorMsg errorMsg) {
                            fail("结算失败。" + errorMsg.getErrorMsg() + "[" + errorMsg.getErrorCode() + "]");
                        }
                    });
        } catch (Throwable e) {
            fail("结算异常。\n错误信息:" + e.toString());
        }
    }

    /**
     * Every failure is posted to the UI thread, since the SDK callbacks and the catch blocks may
     * run off it.
     */
    private void fail(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFail(msg);
            }
        });
    }
}
