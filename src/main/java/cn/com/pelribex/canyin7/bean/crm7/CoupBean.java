/*
 * Private code, name and money fields, with no accessors shown.
 */
package cn.com.pelribex.canyin7.bean.crm7;

/**
 * 会员消费时使用的一张券（CRM7 网页回传的 couponUsedJson 中的一项）
 */
public class CoupBean {
    private String code;
    private String name;
    private double money;
}
