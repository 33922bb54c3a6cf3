/*
 * One pay way, held as an id and a display name, both strings.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One pay way of shopPayWayList.
 */
public class PaywayBean {

    @SerializedName("dictId")
    private String dictId;

    /**
     * The JSON key is dicName, spelled unlike dictId; the annotation must match it exactly.
     */
    @SerializedName("dicName")
    private String dicName;

    public String getDictId() {
        return dictId;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }

    public String getDicName() {
        return dicName;
    }

    public void setDicName(String dicName) {
        this.dicName = dicName;
    }
}
