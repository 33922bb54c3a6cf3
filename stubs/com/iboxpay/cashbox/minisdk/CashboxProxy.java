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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the iboxpay cashbox (盒子) SDK entry point, which is not on Maven Central. There is no box here:
 * its serial number is "false" (no box) and reading a card or trading fails, unless a test has set a box, a card
 * or a trade outcome with the static setters. The box keeps the trades it took (trades()), as its provider lists
 * them: a card payment has tranType 31, its reversal 33.
 */
public class CashboxProxy {
    private static final CashboxProxy INSTANCE = new CashboxProxy();
    private static String boxSn = "false";
    private static String cardNumber;
    private static boolean tradeSucceeds;
    private static final List<Map<String, String>> TRADES = new ArrayList<Map<String, String>>();

    public static void setBoxSn(String sn) {
        boxSn = sn;
    }

    public static void setCardNumber(String number) {
        cardNumber = number;
    }

    public static void setTradeSucceeds(boolean succeeds) {
        tradeSucceeds = succeeds;
    }

    /** the trades taken, oldest first: iboxMchtNo, tradeNo, outTradeNo, tranType, totalFee (cents), cardNo, terminalNo, tradeTime, reversed */
    public static synchronized List<Map<String, String>> trades() {
        return new ArrayList<Map<String, String>>(TRADES);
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
            record("31", transactionId, orderNo, amount);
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
        Map<String, String> trade = find(tradingNo.getTradeNo());
        if (tradeSucceeds && trade != null && !"1".equals(trade.get("reversed"))) {
            trade.put("reversed", "1");
            record("33", transactionId, trade.get("outTradeNo"), amount);
            ParcelableMap result = new ParcelableMap();
            result.put("tradeNo", tradingNo.getTradeNo());
            result.put("amount", amount);
            callback.onTradeSuccess(result);
        } else {
            callback.onTradeFail(new ErrorMsg("-1", "cancelled"));
        }
    }

    private static synchronized void record(String tranType, String tradeNo, String outTradeNo, String amount) {
        Map<String, String> trade = new HashMap<String, String>();
        trade.put("iboxMchtNo", Config.config.getIboxMchtNo());
        trade.put("tradeNo", tradeNo);
        trade.put("outTradeNo", outTradeNo);
        trade.put("tranType", tranType);
        trade.put("totalFee", amount);
        trade.put("cardNo", cardNumber == null ? "" : cardNumber);
        trade.put("terminalNo", boxSn);
        trade.put("tradeTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        trade.put("reversed", "0");
        TRADES.add(trade);
    }

    private static synchronized Map<String, String> find(String tradeNo) {
        for (Map<String, String> trade : TRADES) {
            if (trade.get("tradeNo").equals(tradeNo) && "31".equals(trade.get("tranType"))) {
                return trade;
            }
        }
        return null;
    }
}
