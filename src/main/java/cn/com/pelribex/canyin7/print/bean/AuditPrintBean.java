/*
 * Shift-close audit slip data: sets the inherited head to its fixed title and adds a list of
 * payment-way entries that starts empty rather than null.
 */
package cn.com.pelribex.canyin7.print.bean;

import java.util.ArrayList;

/**
 * 结班稽核单实体
 */
public class AuditPrintBean extends BasePrintBean {

    public AuditPrintBean() {
        this.head = "结班稽核单";
    }

    public ArrayList<PayWayPrintInfo> getPayWayInfos() {
        return payWayInfos;
    }

    public void setPayWayInfos(ArrayList<PayWayPrintInfo> payWayInfos) {
        this.payWayInfos = payWayInfos;
    }

    private ArrayList<PayWayPrintInfo> payWayInfos = new ArrayList<PayWayPrintInfo>();
}
