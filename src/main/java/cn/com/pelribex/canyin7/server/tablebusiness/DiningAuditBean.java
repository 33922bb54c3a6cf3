/*
 * Serializable holder for one shift-handover reply: a result code, command, message, POS number,
 * waitress name, open time, total amount, and the per-payment-type entries that
 * AuditPaymentAdapter can display. The result, cmd, msg and posNo fields have setters but no
 * getters, so they are read back only through toString.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地业务--交班数据Bean
 */
public class DiningAuditBean implements Serializable{

    private int result;
    private String cmd;
    private String msg;
    private String posNo;
    private String waitressName;
    private String openTime;
    private String totalAmount;
    /**
     * Starts as an empty list so getPayments is non-null until setPayments stores something else.
     */
    private List<PaymentTypeBean> payments = new ArrayList<>();

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPosNo(String posNo) {
        this.posNo = posNo;
    }

    public String getWaitressName() {
        return waitressName;
    }

    public void setWaitressName(String waitressName) {
        this.waitressName = waitressName;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public List<PaymentTypeBean> getPayments() {
        return payments;
    }

    public void setPayments(List<PaymentTypeBean> payments) {
        // Stores the given list itself, so later changes to it show through getPayments.
        this.payments = payments;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Labels use m-prefixed names that differ from the field names.
        return "DiningAuditBean{" +
                "mResult=" + result +
                ", mCmd='" + cmd + '\'' +
                ", mMsg='" + msg + '\'' +
                ", mPosNo='" + posNo + '\'' +
                ", mWaitressName='" + waitressName + '\'' +
                ", mOpenTime='" + openTime + '\'' +
                ", mTotalAmount='" + totalAmount + '\'' +
                ", mPayments=" + payments +
                '}';
    }
}
