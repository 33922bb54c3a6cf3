/*
 * Sends CMD Audit through PlainCommandRequest; only the command name and the device attributes go
 * out.
 */
package cn.com.pelribex.canyin7.request;

/**
 * Fetches the shift audit of the logged-in waiter; the reply holds POS, EmpName, OpenTime, SumPay and SettlePayWayList.
 */
public class AuditRequest extends PlainCommandRequest {

    public AuditRequest() {
        super("Audit");
    }
}
