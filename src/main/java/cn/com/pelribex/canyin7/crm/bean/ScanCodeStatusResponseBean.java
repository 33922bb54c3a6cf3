/*
 * Extends BaseResponseBean with one nested PayResultBean read from the data key, whose trade state
 * ScanCodePoller inspects.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

public class ScanCodeStatusResponseBean extends BaseResponseBean {

    @SerializedName("data")
    private PayResultBean data;

    public PayResultBean getData() {
        return data;
    }

    public void setData(PayResultBean data) {
        this.data = data;
    }
}
