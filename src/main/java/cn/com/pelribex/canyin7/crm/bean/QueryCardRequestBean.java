/*
 * Carries the cardno, needpwd and cardpwd strings for a card query. With no @SerializedName, a
 * field-name serializer writes them under these lowercase names exactly, and any field never set
 * stays null.
 */
package cn.com.pelribex.canyin7.crm.bean;

public class QueryCardRequestBean {

    private String cardno;
    private String needpwd;
    private String cardpwd;

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getNeedpwd() {
        return needpwd;
    }

    public void setNeedpwd(String needpwd) {
        this.needpwd = needpwd;
    }

    public String getCardpwd() {
        return cardpwd;
    }

    public void setCardpwd(String cardpwd) {
        this.cardpwd = cardpwd;
    }
}
