/*
 * Extends BaseResponseBean with operationMoney and leftMoney, both kept as the raw strings Gson
 * reads from the keys of the same names, so callers parse them and handle null themselves.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

public class RealChargeResponseBean extends BaseResponseBean {

    @SerializedName("operationMoney")
    private String operationMoney;

    @SerializedName("leftMoney")
    private String leftMoney;

    public String getOperationMoney() {
        return operationMoney;
    }

    public void setOperationMoney(String operationMoney) {
        this.operationMoney = operationMoney;
    }

    public String getLeftMoney() {
        return leftMoney;
    }

    public void setLeftMoney(String leftMoney) {
        this.leftMoney = leftMoney;
    }
}
