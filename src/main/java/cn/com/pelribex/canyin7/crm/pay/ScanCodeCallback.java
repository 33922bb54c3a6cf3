/*
 * Receives the outcome of a ScanCodePoller run: paid, closed, or an error message.
 */
package cn.com.pelribex.canyin7.crm.pay;

public interface ScanCodeCallback {

    public void onPaid();

    public void onError(String errorMessage);

    public void onClosed();
}
