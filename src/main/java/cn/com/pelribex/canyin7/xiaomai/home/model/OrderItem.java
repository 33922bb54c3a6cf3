/*
 * Base order item plus three public fields: count, options and specName, set directly.
 */
package cn.com.pelribex.canyin7.xiaomai.home.model;

import cn.com.pelribex.canyin7.server.addorder.model.OrderItemData;

public class OrderItem extends cn.com.pelribex.canyin7.server.addorder.model.OrderItem {
    public int count;
    public OrderItemData options;
    public String specName;
}
