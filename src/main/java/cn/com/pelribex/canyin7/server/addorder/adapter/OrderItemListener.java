/*
 * Receives the item of the RightListAdapter row whose add-first, plus, minus or size button was
 * clicked.
 */
package cn.com.pelribex.canyin7.server.addorder.adapter;

import cn.com.pelribex.canyin7.server.addorder.model.OrderItem;

public interface OrderItemListener {
    void onAddFirst(OrderItem item);

    void onPlus(OrderItem item);

    void onMinus(OrderItem item);

    void onSelectSize(OrderItem item);
}
