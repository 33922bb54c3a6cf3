/*
 * Keeps the member payment amounts as strings, plus a map of chosen coupons. The map is created
 * once and handed out as is, so callers change it in place.
 */
package cn.com.pelribex.canyin7.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 会员支付状态：储值金额、余额金额和所选的券
 */
public class PayState {
    private String storedAmount;
    private String balanceAmount;
    private Map<String, PayItem> coupons = new HashMap<String, PayItem>();

    public void setStoredAmount(String storedAmount) {
        this.storedAmount = storedAmount;
    }

    public void setBalanceAmount(String balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public Map<String, PayItem> getCoupons() {
        return coupons;
    }

    /**
     * Plain public fields with no checks; every value, price included, is kept as text.
     */
    public static class PayItem {
        public String code;
        public String name;
        public String price;
        public String beginDate;
        public String endDate;
    }
}
