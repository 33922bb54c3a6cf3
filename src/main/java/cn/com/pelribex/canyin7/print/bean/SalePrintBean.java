/*
 * Extends the CRM receipt fields with the member's name and mobile number, each with its own label
 * and an empty-string default like the base values.
 */
package cn.com.pelribex.canyin7.print.bean;

/**
 * 售卡单的实体
 */
public class SalePrintBean extends CrmBasePrintBean {

    public SalePrintBean() {
        // Replaces the base class's empty heading with the card-sale title.
        this.head = "CRM售卡凭证";
    }

    public String title_owner = "会员姓名:";//会员姓名
    public String title_mobile = "手机号:";//手机号

    private String owner = "";
    private String mobile = "";

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
