/*
 * Holds every CRM endpoint as a public static string, built by appending a fixed path to the base
 * address. The static block builds them from the default base when the class loads, and setBaseUrl
 * rebuilds all of them at once.
 */
package cn.com.pelribex.canyin7.crm.http;

import android.text.TextUtils;

/**
 * CRM接口地址。所有地址都由基础地址拼出，setBaseUrl 后重新生成（CrmConfig.load/save 调用）。
 */
public class ApiConstants {

    private static String baseUrl = "http://crm-api.example/crm/";

    public static String LOGIN;
    public static String CRM_INFO_URL;
    public static String SALE_CARD_URL;
    public static String PRE_CHARGE;
    public static String REAL_CHARGE;
    public static String QUERY_CARD;
    public static String QUERY_CARD_BY_MOBILE;
    public static String WORK_COUNT;
    public static String CONSUME;
    public static String SCAN_CODE_PAY;
    public static String SCAN_CODE_STATUS;

    static {
        setBaseUrl(baseUrl);
    }

    /**
     * Joins without adding a slash, so the url must already end with one; formatUrl adds it.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
        LOGIN = url + "login";
        CRM_INFO_URL = url + "crmInfo";
        SALE_CARD_URL = url + "saleCard";
        PRE_CHARGE = url + "preCharge";
        REAL_CHARGE = url + "realCharge";
        QUERY_CARD = url + "queryCard";
        QUERY_CARD_BY_MOBILE = url + "queryCardByMobile";
        WORK_COUNT = url + "workCount";
        CONSUME = url + "consume";
        SCAN_CODE_PAY = url + "scanCodePay";
        SCAN_CODE_STATUS = url + "scanCodeStatus";
    }

    /**
     * 补全地址：去掉首尾空白，没有协议头的加上 http://，结尾补 /
     */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        url = url.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }
}
