/*
 * The card number, total card money and raw coupon JSON can only be read here, while the coupon
 * list has only a setter, so the list is attached after parsing and not read back.
 */
package cn.com.pelribex.canyin7.bean.crm7;

import java.util.List;

/**
 * 会员消费结果: what the CRM7 page passes back after a card is used, read with Gson and sent on
 * with the bill.
 */
public class ConsumeBean {
    private String cardNo;
    private double cardAllMoney;
    private String couponUsedJson;
    private List<CoupBean> coupons;

    public String getCardNo() {
        return cardNo;
    }

    public double getCardAllMoney() {
        return cardAllMoney;
    }

    public String getCouponUsedJson() {
        return couponUsedJson;
    }

    public void setCoupons(List<CoupBean> coupons) {
        this.coupons = coupons;
    }

    @Override
    public String toString() {
        // Leaves out the coupon list.
        return "ConsumeBean{cardNo=" + cardNo + ", cardAllMoney=" + cardAllMoney + ", couponUsedJson=" + couponUsedJson + "}";
    }
}
