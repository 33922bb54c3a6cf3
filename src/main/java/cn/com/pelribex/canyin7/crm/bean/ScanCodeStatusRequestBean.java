/*
 * Names a trade by order id, pay type and store id under the same three keys as
 * ScanCodeRequestBean, except that paytypeid is a string here rather than an int.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Trade status query of a scan-code payment.
 */
public class ScanCodeStatusRequestBean {

    @SerializedName("orderid")
    private String orderid;

    @SerializedName("paytypeid")
    private String paytypeid;

    @SerializedName("storeid")
    private String storeid;

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPaytypeid(String paytypeid) {
        this.paytypeid = paytypeid;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }
}
