/*
 * Adds the operator id and name, the sub-shop name and a mac string to the shared reply fields;
 * these four have setters only, so nothing here reads them back.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Login reply.
 */
public class LoginResponseBean extends BaseResponseBean {

    @SerializedName("loginId")
    private String loginId;

    @SerializedName("loginName")
    private String loginName;

    @SerializedName("subShopName")
    private String subShopName;

    @SerializedName("mac")
    private String mac;

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setSubShopName(String subShopName) {
        this.subShopName = subShopName;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
