/*
 * Gson fills the three right flags by the JSON names in the annotations; a flag missing from the
 * reply stays null, and nothing in this class compares the values.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Operator rights from the login info list; "1" allows the action.
 */
public class AuthBean {

    @SerializedName("saleCard")
    private String saleCard;

    @SerializedName("recharge")
    private String recharge;

    @SerializedName("consume")
    private String consume;

    public String getSaleCard() {
        return saleCard;
    }

    public void setSaleCard(String saleCard) {
        this.saleCard = saleCard;
    }

    public String getRecharge() {
        return recharge;
    }

    public void setRecharge(String recharge) {
        this.recharge = recharge;
    }

    public String getConsume() {
        return consume;
    }

    public void setConsume(String consume) {
        this.consume = consume;
    }
}
