package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One pay way line of the work count charge breakdown.
 */
public class ChargePayBean {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("sumCount")
    private String sumCount;

    @SerializedName("sumMoney")
    private String sumMoney;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSumCount(String sumCount) {
        this.sumCount = sumCount;
    }

    public void setSumMoney(String sumMoney) {
        this.sumMoney = sumMoney;
    }
}
