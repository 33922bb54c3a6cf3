/*
 * Gson fills the pay way id, name, count and money as strings. Only the name and the money can be
 * read back, and the work count screen shows and prints those two.
 */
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

    /**
     * The money stays a string, so it is shown exactly as the server sent it, with no rounding.
     */
    @SerializedName("sumMoney")
    private String sumMoney;

    public void setId(String id) {
        this.id = id;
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

    public String getName() {
        return name;
    }

    public String getSumMoney() {
        return sumMoney;
    }
}
