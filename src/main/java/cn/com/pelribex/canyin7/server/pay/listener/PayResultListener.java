/*
 * Callbacks for a query result, a payment with discount type, scale and plan id, and a refresh.
 */
package cn.com.pelribex.canyin7.server.pay.listener;

public interface PayResultListener {
    void onQueryResult(String fixDisc, String authNo);

    void onPayment(String discType, String discScale, String discPlanId, String authNo);

    void onRefresh();
}
