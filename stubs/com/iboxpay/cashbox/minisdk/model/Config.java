package com.iboxpay.cashbox.minisdk.model;

/**
 * Stand-in for part of the iboxpay cashbox (盒子) SDK, which is not on Maven Central; see CashboxProxy.
 */
public class Config {
    /** the configuration the app has set up last */
    public static Config config;

    private final String appCode;
    private String iboxMchtNo;
    private PrintPreference printPreference;

    public Config(String appCode) {
        this.appCode = appCode;
    }

    public Config(String appCode, PrintPreference printPreference) {
        this(appCode);
        this.printPreference = printPreference;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getIboxMchtNo() {
        return iboxMchtNo;
    }

    public void setIboxMchtNo(String iboxMchtNo) {
        this.iboxMchtNo = iboxMchtNo;
    }
}
