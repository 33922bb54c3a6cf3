package cn.com.pelribex.canyin7.server.setmeal;

import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItem;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemData;
import cn.com.pelribex.canyin7.server.method.MethodBean;

import java.util.List;

/**
 * Order-line storage used by the set-meal screen, either for a regular order or for one booking.
 */
public interface OrderService {
    int newOrderId();
    /**
     * iSetMeal is 1 for the main set-meal line and 2 for each detail line. A false return tells
     * the caller the line was not added.
     */
    boolean addSetmealItem(int cItemCode, String cItemID, String cItemSizeID, String cSizeName, int iSetMeal, String mStdPr, double mQty);
    int addRecord(String szOrderNo, String szItemID, String cItemSizeID, String szRemark);
    /**
     * Gives the saved quantity of one item and size under a sold line, used to prefill when
     * editing.
     */
    double getItemQty(int soldId, String rItemID, String cItemSizeID);
    double getTotalAmount();
    List<Mob_My_OrderList_ItemList> getOrderItems();
    String getOrderNo();
    int getStatus(String  szOrderNo);
    OrderItem getOrderDetail(String  szOrderNo);

    void updateQty (int iSoldID,double mQty);
    void updateQtyAndPrice (int iSoldID,double mQty,double m_AddPrice);

    void submitItems(String szOrderNo,List<MethodBean> listMethod,final int iServeTimes,final boolean bHasReject,String szReserve1);
    int countRecords( String szOrderNo);
    void clearCache();
    void clearOrderItems(String szOrderNo);
    void refresh();
    OrderItemData findOrder(String szOrderNo,String szItemID);
    String queryField(String szOrderNo,String szRefField);
    String queryFieldBy(String szOrderNo,String szRefField,String conditionFiled);
}
