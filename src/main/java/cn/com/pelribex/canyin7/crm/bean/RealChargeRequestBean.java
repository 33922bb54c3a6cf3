/*
 * Carries the serial number, pay id and state of a charge as strings; only the serial number can
 * be read back.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Confirms a pre-charge: serial number, pay id and state ("0" paid).
 */
public class RealChargeRequestBean {

    @SerializedName("serialNo")
    private String serialNo;

    @SerializedName("payId")
    private String payId;

    @SerializedName("state")
    private String state;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setState(String state) {
        this.state = state;
    }
}
