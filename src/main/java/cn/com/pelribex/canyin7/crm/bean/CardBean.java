/*
 * Gson maps the five JSON keys named in the annotations onto private fields. Every field has a
 * getter and a setter except sex, which can be set but not read back here, and fields missing from
 * the reply stay null.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Basic card entry, as listed by a mobile-number lookup.
 */
public class CardBean {

    @SerializedName("cardNo")
    private String cardNo;

    @SerializedName("kindName")
    private String kindName;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("name")
    private String name;

    @SerializedName("sex")
    private String sex;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getKindName() {
        return kindName;
    }

    public void setKindName(String kindName) {
        this.kindName = kindName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
