/*
 * Gathers the values for a card consume request as plain strings, set one at a time through the
 * setters. Unlike the response beans, its fields carry no @SerializedName. A field-name-based
 * serializer such as Gson would therefore emit them under the Java names exactly as spelled,
 * lowercase forms like moneyforscore included, so renaming a field changes the key. No field has a
 * default, so any value never set stays null.
 */
package cn.com.pelribex.canyin7.crm.bean;

public class ConsumeRequestBean {

    private String cardNo;
    private String cardPwd;
    /**
     * money and trueMoney are separate amounts, and nothing here checks that either is numeric or
     * relates one to the other.
     */
    private String money;
    private String trueMoney;
    private String paySerialNo;
    private String businessNo;
    private String moneyforscore;
    /**
     * A single string, not a list, so any joining of several ticket numbers into it is left to the
     * caller.
     */
    private String ticketNoLst;
    private String canscoreMoney;
    private String operationeareaType;
    private String operationeareaContent;
    /**
     * Held as text rather than a boolean, so comparisons must be made on its string value.
     */
    private String isprepareFlg;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardPwd() {
        return cardPwd;
    }

    public void setCardPwd(String cardPwd) {
        this.cardPwd = cardPwd;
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

    public String getPaySerialNo() {
        return paySerialNo;
    }

    public void setPaySerialNo(String paySerialNo) {
        this.paySerialNo = paySerialNo;
    }

    public String getBusinessNo() {
        return businessNo;
    }

    public void setBusinessNo(String businessNo) {
        this.businessNo = businessNo;
    }

    public String getMoneyforscore() {
        return moneyforscore;
    }

    public void setMoneyforscore(String moneyforscore) {
        this.moneyforscore = moneyforscore;
    }

    public String getTicketNoLst() {
        return ticketNoLst;
    }

    public void setTicketNoLst(String ticketNoLst) {
        this.ticketNoLst = ticketNoLst;
    }

    public String getCanscoreMoney() {
        return canscoreMoney;
    }

    public void setCanscoreMoney(String canscoreMoney) {
        this.canscoreMoney = canscoreMoney;
    }

    public String getOperationeareaType() {
        return operationeareaType;
    }

    public void setOperationeareaType(String operationeareaType) {
        this.operationeareaType = operationeareaType;
    }

    public String getOperationeareaContent() {
        return operationeareaContent;
    }

    public void setOperationeareaContent(String operationeareaContent) {
        this.operationeareaContent = operationeareaContent;
    }

    public String getIsprepareFlg() {
        return isprepareFlg;
    }

    public void setIsprepareFlg(String isprepareFlg) {
        this.isprepareFlg = isprepareFlg;
    }
}
