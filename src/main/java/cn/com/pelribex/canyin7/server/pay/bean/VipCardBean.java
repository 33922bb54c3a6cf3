/*
 * Immutable card number and card kind ID saved with a bill, both plain strings fixed at
 * construction, with no validation of either.
 */
package cn.com.pelribex.canyin7.server.pay.bean;

/**
 * 账单上保存的会员卡（VipCardDao）
 */
public class VipCardBean {
    private String cardNo;//卡号
    private String cardKindId;//卡类型ID

    public VipCardBean(String cardNo, String cardKindId) {
        this.cardNo = cardNo;
        this.cardKindId = cardKindId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardKindId() {
        return cardKindId;
    }
}
