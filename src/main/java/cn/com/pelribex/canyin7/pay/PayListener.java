/*
 * Each payment path here reports its outcome through one of these three methods.
 */
package cn.com.pelribex.canyin7.pay;

/**
 * Result of one payment started with PaymentBase.startPay.
 */
public interface PayListener {

    /**
     * msg describes the success; ref is the channel's reference (trace number), empty if it has
     * none.
     */
    void onSuccess(String msg, String ref);

    void onFail(String msg);

    void onCancel();
}
