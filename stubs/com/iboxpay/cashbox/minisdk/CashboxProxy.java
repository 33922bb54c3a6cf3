package com.iboxpay.cashbox.minisdk;

import android.content.Context;
import android.os.RemoteException;

import com.iboxpay.cashbox.minisdk.callback.IAuthCallback;
import com.iboxpay.cashbox.minisdk.callback.IFetchCardInfoCallback;
import com.iboxpay.cashbox.minisdk.callback.ITradeCallback;
import com.iboxpay.cashbox.minisdk.exception.ConfigErrorException;
import com.iboxpay.cashbox.minisdk.model.Config;
import com.iboxpay.cashbox.minisdk.model.TradingNo;
import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.iboxpay.cashbox.minisdk.model.ParcelableMap;

/**
 * Stand-in for the iboxpay cashbox (盒子) SDK entry point, which is not on Maven Central. There is no box here:
 * its serial number is "false" (no box) and reading a card or trading fails, unless a test has set a box, a card
 * or a trade outcome with the static setters.
 */
public class CashboxProxy {
    private static final CashboxProxy INSTANCE = new CashboxProxy();
    private static String boxSn = "false";
    private static String cardNumber;
    private static boolean tradeSucceeds;

    public static void setBoxSn(String sn) {
        boxSn = sn;
    }

    public static void setCardNumber(String number) {
        cardNumber = number;
    }

    public static void setTradeSucceeds(boolean succeeds) {
        tradeSucceeds = succeeds;
    }

    public static String getBoxSn(Context context) {
        return boxSn;
    }

    public static CashboxProxy getInstance(Context context) {
        return INSTANCE;
    }

    /** 签到: always succeeds */
    public void initAppInfo(Config config, IAuthCallback callback) {
        callback.onAuthSuccess();
    }

    public void fetchCardInfo(IFetchCardInfoCallback callback) {
        deliverCard(callback);
    }

    public void fetchM1CardInfo(int sector, String mode, int keyType, String key, IFetchCardInfoCallback callback)
            throws RemoteException {
        deliverCard(callback);
    }

    private void deliverCard(IFetchCardInfoCallback callback) {
        if (cardNumber != null) {
            callback.onFetchCardInfoSuccess(cardNumber);
        } else {
            callback.onFetchCardInfoFail(new ErrorMsg("-1", "no card"));
        }
    }

    public void startTrading(PayType payType, String amount, String orderNo, String transactionId, SignType signType,
                             String sign, ParcelableMap reserved, ITradeCallback callback) {
        if (tradeSucceeds) {
            ParcelableMap result = new ParcelableMap();
            result.put("tradeNo", transactionId);
            result.put("amount", amount);
            callback.onTradeSuccess(result);
        } else {
            callback.onTradeFail(new ErrorMsg("-1", "cancelled"));
        }
    }

    /** 撤销交易: like startTrading, succeeds only when a test has set a trade outcome */
    public void cancelTrading(String amount, String transactionId, String sign, SignType signType, TradingNo tradingNo,
                              ParcelableMap reserved, ITradeCallback callback) throws ConfigErrorException {
        if (Config.config == null) {
            throw new ConfigErrorException("cashbox not configured");
        }
        if (tradeSucceeds) {
            ParcelableMap result = new ParcelableMap();
            result.put("tradeNo", tradingNo.getTradeNo());
            result.put("amount", amount);
            callback.onTradeSuccess(result);
        } else {
            callback.onTradeFail(new ErrorMsg("-1", "cancelled"));
        }
    }
}
