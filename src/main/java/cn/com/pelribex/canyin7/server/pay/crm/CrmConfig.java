/*
 * Holds the CRM7 connection settings: app, company, shop and terminal identifiers plus a base URL.
 * Crm7Fragment copies each field into a CrmParam and sends it to the web page. No field is
 * validated, so any of them may be null.
 */
package cn.com.pelribex.canyin7.server.pay.crm;

/**
 * crm接口配置
 */
public class CrmConfig {

    private String appId;
    private String companyId;
    private String shopId;
    private String terminalCode;
    private String baseUrl;


    public String getAppId() {
        return this.appId;
    }


    public void setAppId(String appId) {
        this.appId = appId;
    }


    public String getCompanyId() {
        return this.companyId;
    }


    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }


    public String getShopId() {
        return this.shopId;
    }


    public void setShopId(String shopId) {
        this.shopId = shopId;
    }


    public String getTerminalCode() {
        return this.terminalCode;
    }


    public void setTerminalCode(String terminalCode) {
        this.terminalCode = terminalCode;
    }

    public String getBaseUrl() {
        return baseUrl;
    }


    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }


}
