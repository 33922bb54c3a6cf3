/*
 * Order storage operations that the set-meal screen reaches through one type, whether the order is
 * ordinary or booked; both OrderModel and BookedOrderDao are assigned to it. That screen calls
 * newOrderId, addSetmealItem, getItemQty and clearOrderItems.
 */
package cn.com.pelribex.canyin7.server.setmeal;

import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItem;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemData;
import cn.com.pelribex.canyin7.server.method.MethodBean;

import java.util.List;

public interface OrderService {
    int newOrderId();
    /**
     * As the set-meal screen calls it, iSetMeal is 1 for the meal's main line and 2 for each
     * chosen dish, all sharing the iSno from newOrderId. A false result makes that screen stop and
     * show a toast.
     */
    boolean addSetmealItem(int iSno, String cItemID, String cItemSizeID, String cSizeName, int iSetMeal, String mStdPr, double mQty);
    int addRecord(String itemId, String sizeId, String price, String sizeName);
    double getItemQty(int soldId, String rItemID, String cItemSizeID);
    double getTotalAmount();
    List<Mob_My_OrderList_ItemList> getOrderItems();
    String getTotalQtyText();
    int getStatus(String  itemId);
    OrderItem getOrderDetail(String  itemId);

    void updateQty (int iSoldID,double mQty);
    void updateQtyAndPrice (int iSoldID,double mQty,double splitQty);

    void submitItems(String soldId,List<MethodBean> listMethod,final int iType,final boolean isFull,String qty);
    int countRecords( String itemId);
    void clearCache();
    void clearOrderItems(String soldId);
    void refresh();
    OrderItemData findOrder(String itemId,String sizeId);
    String queryField(String itemId,String sizeId);
    String queryFieldBy(String remark,String isInnerPrice,String personCount);
}
