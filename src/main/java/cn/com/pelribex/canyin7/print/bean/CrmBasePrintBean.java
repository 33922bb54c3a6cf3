/*
 * Pairs each public, editable label with a private value that starts as an empty string, so a
 * receipt built before a setter runs prints blank values rather than null.
 */
package cn.com.pelribex.canyin7.print.bean;

/**
 * CRM凭证的父类：抬头、操作员、日期、卡号
 */
public class CrmBasePrintBean {

    /**
     * Left empty here; SalePrintBean sets its own heading in its constructor.
     */
    public String head = "";
    public String start_operator = "操作员:";//操作员
    public String start_date = "交易时间:";//交易时间
    public String title_cardno = "卡号:";//卡号

    private String operator = "";
    private String date = "";
    private String cardNo = "";

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
