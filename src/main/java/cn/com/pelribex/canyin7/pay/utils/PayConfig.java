/*
 * Static, mutable settings read by CashboxPayment: config seeds each SDK Config, and signKey signs
 * each trade.
 */
package cn.com.pelribex.canyin7.pay.utils;

/**
 * 盒子支付的应用配置: the app id registered with the cashbox service and the key that signs trades.
 */
public class PayConfig {
    public static String config = "YOUR_IBOX_APP_ID";
    public static String signKey = "YOUR_IBOX_SIGN_KEY";
}
