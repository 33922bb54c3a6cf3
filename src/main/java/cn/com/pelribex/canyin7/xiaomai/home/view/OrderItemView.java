/*
 * Item-list callbacks AddorderPresenter uses to select an item, check one by id, or clear all
 * checks.
 */
package cn.com.pelribex.canyin7.xiaomai.home.view;

import cn.com.pelribex.canyin7.xiaomai.home.model.OrderItem;

/**
 * 点菜结果回显接口
 */

public interface OrderItemView {

    void selectItem(OrderItem item);

    void checkItem(String itemId, boolean selected);

    void clearChecked();
}
