/*
 * Exposes an AddOrderData and receives events for item spec requests, taps (with a first-add
 * flag), removals and refreshes.
 */
package cn.com.pelribex.canyin7.server.addorder;

import cn.com.pelribex.canyin7.server.addorder.model.OrderItem;

public interface AddOrderCallback {
    AddOrderData getOrderManager();

    void onItemSpecRequested(OrderItem item);
    void onItemTapped(OrderItem item, boolean isFirstAdd);
    void onItemRemoved(OrderItem orderItem);

    void onRefresh();
}
