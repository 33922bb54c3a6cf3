/*
 * Collects the fields for opening a card as strings sent under the JSON keys in the annotations.
 * The operator and context fields (apptype, operatorType, cardKind, loginID) have only setters,
 * while the card number, kind id, owner details and optional extras also have getters. Any field
 * left unset stays null.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for opening a member card.
 */
public class SaleCardRequestBean {

    @SerializedName("apptype")
    private String apptype;

    @SerializedName("operatorType")
    private String operatorType;

    @SerializedName("cardKind")
    private String cardKind;

    /**
     * The JSON key is loginID with a capital ID, unlike loginId in WorkCountRequestBean; the
     * annotation fixes the spelling.
     */
    @SerializedName("loginID")
    private String loginID;

    @SerializedName("comeType")
    private String comeType;

    @SerializedName("cardNo")
    private String cardNo;

    /**
     * cardKind and cardKindID are separate fields sent under separate keys.
     */
    @SerializedName("cardKindID")
    private String cardKindID;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("name")
    private String name;

    @SerializedName("sex")
    private String sex;

    @SerializedName("birthday")
    private String birthday;

    /**
     * birthdaytype is sent beside birthday; nothing here checks that the two are set together.
     */
    @SerializedName("birthdaytype")
    private String birthdaytype;

    /**
     * pwd is sent exactly as set; nothing in this class changes it.
     */
    @SerializedName("pwd")
    private String pwd;

    /**
     * The JSON key is IDCard, capitals included, matching the field name.
     */
    @SerializedName("IDCard")
    private String IDCard;

    @SerializedName("introducer")
    private String introducer;

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    public void setCardKind(String cardKind) {
        this.cardKind = cardKind;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    public String getComeType() {
        return comeType;
    }

    public void setComeType(String comeType) {
        this.comeType = comeType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardKindID() {
        return cardKindID;
    }

    public void setCardKindID(String cardKindID) {
        this.cardKindID = cardKindID;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBirthdaytype(String birthdaytype) {
        this.birthdaytype = birthdaytype;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getIDCard() {
        return IDCard;
    }

    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public String getIntroducer() {
        return introducer;
    }

    public void setIntroducer(String introducer) {
        this.introducer = introducer;
    }
}
