/*
 * Adds one data string to the shared reply fields; it can be set but not read back here.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Scan-code payment reply.
 */
public class ScanCodeResponseBean extends BaseResponseBean {

    @SerializedName("data")
    private String data;

    public void setData(String data) {
        this.data = data;
    }
}
