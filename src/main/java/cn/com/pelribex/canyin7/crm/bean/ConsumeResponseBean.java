/*
 * Adds the consume result fields to BaseResponseBean, with Gson filling operationId, serialNo,
 * leftMoney and leftScore from the JSON keys of the same names.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

public class ConsumeResponseBean extends BaseResponseBean {

    @SerializedName("operationId")
    private String operationId;

    /**
     * 交易编号
     */
    @SerializedName("serialNo")
    private String serialNo;

    /**
     * leftMoney and leftScore are raw server strings that stay null when their keys are missing,
     * so parse them only after a null check.
     */
    @SerializedName("leftMoney")
    private String leftMoney;

    @SerializedName("leftScore")
    private String leftScore;

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getLeftMoney() {
        return leftMoney;
    }

    public void setLeftMoney(String leftMoney) {
        this.leftMoney = leftMoney;
    }

    public String getLeftScore() {
        return leftScore;
    }

    public void setLeftScore(String leftScore) {
        this.leftScore = leftScore;
    }
}
