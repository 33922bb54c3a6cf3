/*
 * Operations on a list of order line items: read, refresh, add (optionally with old and new
 * amounts), update or split a quantity by soldId, remove, clear and submit.
 */
package cn.com.pelribex.canyin7.server.addorder;

import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;

import java.util.List;

public interface OrderItemListView {
    List<Mob_My_OrderList_ItemList> getItems();
    void refresh();
    void addItem(Mob_My_OrderList_ItemList item);
    void addItemWithAmount(Mob_My_OrderList_ItemList item, double oldValue, double newValue);
    void updateQuantity(int soldId, double keepQty, double splitQty);
    void removeItem(Mob_My_OrderList_ItemList item);
    void clear();
    void submit();
}
