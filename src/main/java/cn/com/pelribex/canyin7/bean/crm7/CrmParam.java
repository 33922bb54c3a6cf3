/*
 * Carries the page settings as six strings that are only set and never read here. The fields are
 * independent, so the setters may be called in any order, and any setter left uncalled leaves its
 * field null.
 */
package cn.com.pelribex.canyin7.bean.crm7;

/**
 * 传给 CRM7 网页的参数（setData）
 */
public class CrmParam {
    private String appId;
    private String baseUrl;
    private String companyId;
    private String shopId;
    private String terminalCode;
    private String cardNo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setTerminalCode(String terminalCode) {
        this.terminalCode = terminalCode;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
