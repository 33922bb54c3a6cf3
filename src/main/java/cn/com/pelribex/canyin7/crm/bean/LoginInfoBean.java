/*
 * Gson fills the code, id and name strings and the nested rights object. operationAuths stays null
 * if the reply has no such object, so reading a right needs a null check first.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of loginInfoList: a login code with its operator and rights.
 */
public class LoginInfoBean {

    @SerializedName("loginCode")
    private String loginCode;

    @SerializedName("loginId")
    private String loginId;

    @SerializedName("loginName")
    private String loginName;

    /**
     * A nested JSON object, read into an AuthBean with its own three string flags.
     */
    @SerializedName("operationAuths")
    private AuthBean operationAuths;

    public String getLoginCode() {
        return loginCode;
    }

    public void setLoginCode(String loginCode) {
        this.loginCode = loginCode;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public AuthBean getOperationAuths() {
        return operationAuths;
    }

    public void setOperationAuths(AuthBean operationAuths) {
        this.operationAuths = operationAuths;
    }
}
