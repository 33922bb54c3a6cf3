/*
 * Adds the new card number and its password to the shared reply fields; only the card number has a
 * getter, so the password is parsed but not read back here.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Card sale reply: the new card number and its password.
 */
public class SaleCardResponseBean extends BaseResponseBean {

    @SerializedName("cardno")
    private String cardno;

    @SerializedName("cardpwd")
    private String cardpwd;

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public void setCardpwd(String cardpwd) {
        this.cardpwd = cardpwd;
    }
}
