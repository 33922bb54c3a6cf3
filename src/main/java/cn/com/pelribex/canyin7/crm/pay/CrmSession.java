/*
 * Keeps process-wide CRM state in one lazily created instance: the shop and branch codes, and
 * three permission flags derived from an AuthBean. Set the codes and call applyAuth before reading
 * the flags. Until then every flag is false, and getShopBranchKey joins the text null for any code
 * not yet set.
 */
package cn.com.pelribex.canyin7.crm.pay;

import cn.com.pelribex.canyin7.crm.bean.AuthBean;

public class CrmSession {

    private CrmSession() {}

    private static CrmSession instance;

    public static CrmSession getInstance() {
        if (instance == null) {
            instance = new CrmSession();
        }
        return instance;
    }

    private String branchCode;
    private String shopCode;

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    /**
     * Example: shop code S1 and branch code B2 give S1-B2.
     */
    public String getShopBranchKey() {
        return shopCode + "-" + branchCode;
    }

    private boolean saleCardEnabled;
    private boolean rechargeEnabled;
    private boolean consumeEnabled;

    /**
     * A null AuthBean leaves the previous flags untouched. Otherwise each flag is true only for
     * the exact string 1, so null, 0 or any other text turns it off.
     */
    public void applyAuth(AuthBean authBean) {
        if (authBean != null) {
            saleCardEnabled = "1".equals(authBean.getSaleCard());
            rechargeEnabled = "1".equals(authBean.getRecharge());
            consumeEnabled = "1".equals(authBean.getConsume());
        }
    }

    public boolean isSaleCardEnabled() {
        return saleCardEnabled;
    }

    public boolean isRechargeEnabled() {
        return rechargeEnabled;
    }

    public boolean isConsumeEnabled() {
        return consumeEnabled;
    }
}
