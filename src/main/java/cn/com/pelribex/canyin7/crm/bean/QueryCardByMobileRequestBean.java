/*
 * Two strings that can only be set, sent under the JSON keys openId and apptype; an unset field
 * stays null.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Card lookup by mobile number, sent in openId.
 */
public class QueryCardByMobileRequestBean {

    @SerializedName("openId")
    private String openId;

    @SerializedName("apptype")
    private String apptype;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }
}
