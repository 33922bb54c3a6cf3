/*
 * Declares the data operations the ordering code calls and has no behaviour of its own. Two types
 * named OrderItem appear: most signatures use the home-model subclass, while findItem returns the
 * base type, written with its full package. getPrice returns a boxed Float rather than a
 * primitive, and buildReceipt takes the inner-price flag and the people count as strings.
 */
package cn.com.pelribex.canyin7.xiaomai.home.model2;

import android.content.Context;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemData;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemTag;
import cn.com.pelribex.canyin7.xiaomai.home.model.OrderItem;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Menu, cart, totals, remark and history data for ordering. findItem returns the base item type,
 * while getOrderItems and groupItems return the subclass with count and options.
 */
public interface OrderRepository {

    void setRemark(String remark);

    String getTotalAmount();

    String getTotalQtyText();

    String buildReceipt(Context context, AppSession session, String remark, String isInnerPrice, String peopleQty);

    boolean isEligibleForExchange(Mob_My_OrderList_ItemList item);

    void clearCart();

    boolean isEligibleForRefund(Mob_My_OrderList_ItemList item);

    public List<List<OrderItem>> groupItems(List<OrderItemTag> items, int tagPosition);

    List<OrderItem> getOrderItems(String itemCode);

    public Float getPrice(String itemCode, String itemUnit);


    List<OrderItemTag> getMenuItems();

    void parseResponse(Element response);

    void addItem(OrderItem orderItem);

    void removeItem(OrderItem orderItem);

    void clearSelection();

    void selectType(int tagPosition);

    List<Mob_My_OrderList_ItemList> getOrderHistory();

    cn.com.pelribex.canyin7.server.addorder.model.OrderItem findItem(String itemCode);

    OrderItemData findDiscPlan(String itemCode, String discPlanId);

    
}
