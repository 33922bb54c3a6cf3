package cn.com.pelribex.canyin7.server.pay.listener;

/**
 * Ids, amounts and statuses all arrive as strings, not parsed numbers.
 */
public interface PayResultListener {
    void onQueryResult(String requestStatus, String queryOrderId);

    void onPayment(String orderID, String payAmount, String payOriginAmount, String payTypeId);

    void onRefresh();
}
