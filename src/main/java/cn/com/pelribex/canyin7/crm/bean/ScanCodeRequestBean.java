/*
 * Sends the pay type, scanned bar code, order id, money, discount money and store id under their
 * JSON keys; the pay type and the order id can be read back, and the rest can only be set.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Scan-code payment request.
 */
public class ScanCodeRequestBean {

    /**
     * An int here, while ScanCodeStatusRequestBean takes the pay type as a string, so the value
     * must be converted when a status query follows.
     */
    @SerializedName("paytypeid")
    private int paytypeid;

    @SerializedName("barCode")
    private String barCode;

    @SerializedName("orderid")
    private String orderid;

    @SerializedName("money")
    private double money;

    @SerializedName("dismoney")
    private double dismoney;

    @SerializedName("storeid")
    private String storeid;

    public int getPaytypeid() {
        return paytypeid;
    }

    public void setPaytypeid(int paytypeid) {
        this.paytypeid = paytypeid;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setDismoney(double dismoney) {
        this.dismoney = dismoney;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }
}
