/*
 * Reply classes extend this, so Gson fills these shared fields from the same JSON object as their
 * own. errorCode is a string, so the success value is text, not a number.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Common fields of every CRM reply. errorCode "200" means success; otherwise errorText says why.
 */
public class BaseResponseBean {

    /**
     * returnCode has only a setter; nothing here reads it back.
     */
    @SerializedName("returnCode")
    private String returnCode;

    @SerializedName("errorCode")
    private String errorCode;

    @SerializedName("errorText")
    private String errorText;

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }
}
