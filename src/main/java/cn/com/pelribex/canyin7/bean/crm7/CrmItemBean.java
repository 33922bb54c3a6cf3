/*
 * Takes a bill's id, code, original total, discount and final total as strings when constructed;
 * later changes to the bill do not reach it.
 */
package cn.com.pelribex.canyin7.bean.crm7;

import cn.com.pelribex.canyin7.bean.PayBill;

/**
 * 传给 CRM7 网页的账单价格（setPrice）
 */
public class CrmItemBean {
    private String bsId;
    private String bsCode;
    private String oriTotal;
    private String discount;
    private String lastTotal;

    public CrmItemBean(PayBill bill) {
        bsId = bill.getBSID();
        bsCode = bill.getBSCODE();
        oriTotal = bill.getOriTotal();
        discount = bill.getDiscont();
        lastTotal = bill.getLastTotal();
    }
}
