/*
 * Describes one coupon as Gson reads it from the server, plus an isSelectable flag that has no
 * annotation. The server fields are all strings mapped through @SerializedName. isSelectable is a
 * primitive boolean that starts false for every new or deserialized instance, unless the JSON
 * carries a key literally named isSelectable. CardDetailBean holds two lists of these.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

public class CouponBean {

    private boolean isSelectable;

    public boolean isSelectable() {
        return isSelectable;
    }

    /**
     * Follows the JavaBean pattern for a boolean, pairing setSelectable with the isSelectable
     * getter.
     */
    public void setSelectable(boolean selectable) {
        isSelectable = selectable;
    }

    @SerializedName("ticketNo")
    private String ticketNo;

    @SerializedName("ticketName")
    private String ticketName;

    @SerializedName("ticketMoney")
    private String ticketMoney;

    @SerializedName("ticketBeginTime")
    private String ticketBeginTime;

    @SerializedName("ticketEndTime")
    private String ticketEndTime;

    @SerializedName("iUseFlg")
    private String iUseFlg;

    @SerializedName("buyPrice")
    private String buyPrice;

    @SerializedName("kindID")
    private String kindID;

    @SerializedName("limitMoney")
    private String limitMoney;

    public String getTicketNo() {
        return ticketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    public String getTicketName() {
        return ticketName;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public String getTicketMoney() {
        return ticketMoney;
    }

    public void setTicketMoney(String ticketMoney) {
        this.ticketMoney = ticketMoney;
    }

    public String getTicketBeginTime() {
        return ticketBeginTime;
    }

    public void setTicketBeginTime(String ticketBeginTime) {
        this.ticketBeginTime = ticketBeginTime;
    }

    public String getTicketEndTime() {
        return ticketEndTime;
    }

    public void setTicketEndTime(String ticketEndTime) {
        this.ticketEndTime = ticketEndTime;
    }

    /**
     * The accessors keep the lowercase i of iUseFlg, giving getiUseFlg and setiUseFlg rather than
     * getIUseFlg, which matters to any code that finds properties by name.
     */
    public String getiUseFlg() {
        return iUseFlg;
    }

    public void setiUseFlg(String iUseFlg) {
        this.iUseFlg = iUseFlg;
    }

    public String getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getKindID() {
        return kindID;
    }

    public void setKindID(String kindID) {
        this.kindID = kindID;
    }

    public String getLimitMoney() {
        return limitMoney;
    }

    public void setLimitMoney(String limitMoney) {
        this.limitMoney = limitMoney;
    }
}
