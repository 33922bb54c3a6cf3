/*
 * Extends BaseResponseBean with the pre-charge result fields mcId, serino and operationMoney. Gson
 * reads each from the matching JSON key as an unparsed string, which stays null when that key is
 * missing.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

public class PreChargeResponseBean extends BaseResponseBean {

    @SerializedName("mcId")
    private String mcId;

    @SerializedName("serino")
    private String serino;

    @SerializedName("operationMoney")
    private String operationMoney;

    public String getMcId() {
        return mcId;
    }

    public void setMcId(String mcId) {
        this.mcId = mcId;
    }

    public String getSerino() {
        return serino;
    }

    public void setSerino(String serino) {
        this.serino = serino;
    }

    public String getOperationMoney() {
        return operationMoney;
    }

    public void setOperationMoney(String operationMoney) {
        this.operationMoney = operationMoney;
    }
}
