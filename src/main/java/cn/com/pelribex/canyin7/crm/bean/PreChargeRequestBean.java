/*
 * Holds the fields of a pre-charge request as strings, each annotated with the exact JSON key Gson
 * uses when writing or reading it, so a Java field can be renamed without changing the body. No
 * field has a default, and nothing validates the amounts.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

public class PreChargeRequestBean {

    @SerializedName("cardNo")
    private String cardNo;

    @SerializedName("money")
    private String money;

    /**
     * Stored separately from money, and nothing in this bean keeps the two amounts consistent or
     * checks that they are numeric.
     */
    @SerializedName("trueMoney")
    private String trueMoney;

    @SerializedName("rechargeareaType")
    private String rechargeareaType;

    @SerializedName("rechargeareaContent")
    private String rechargeareaContent;

    /**
     * Passed through as text and not checked against any list of pay ways.
     */
    @SerializedName("payWay")
    private String payWay;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTrueMoney() {
        return trueMoney;
    }

    public void setTrueMoney(String trueMoney) {
        this.trueMoney = trueMoney;
    }

    public String getRechargeareaType() {
        return rechargeareaType;
    }

    public void setRechargeareaType(String rechargeareaType) {
        this.rechargeareaType = rechargeareaType;
    }

    public String getRechargeareaContent() {
        return rechargeareaContent;
    }

    public void setRechargeareaContent(String rechargeareaContent) {
        this.rechargeareaContent = rechargeareaContent;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }
}
