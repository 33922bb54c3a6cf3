/*
 * Mediates order entry: item changes and menu, cart and receipt queries go to a HomeModel
 * repository, while submitting and settling go to an OrderModelImpl that is given this presenter
 * as its OrderView. Add and remove update the repository first and then notify both views. The
 * four OrderView overrides forward submit and settle outcomes to the action view. setItemView and
 * setOrderView must both be called before any item change or model callback, because neither view
 * is null-checked.
 */
package cn.com.pelribex.canyin7.xiaomai.home.presenter;

import android.content.Context;
import android.util.Log;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemData;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemTag;
import cn.com.pelribex.canyin7.xiaomai.home.model.OrderItem;
import cn.com.pelribex.canyin7.xiaomai.home.model2.OrderModel;
import cn.com.pelribex.canyin7.xiaomai.home.model2.OrderModelImpl;
import cn.com.pelribex.canyin7.xiaomai.home.model2.OrderRepository;
import cn.com.pelribex.canyin7.xiaomai.home.model2.HomeModel;
import cn.com.pelribex.canyin7.xiaomai.home.model2.OrderView;
import cn.com.pelribex.canyin7.xiaomai.home.view.OrderActionView;
import cn.com.pelribex.canyin7.xiaomai.home.view.OrderItemView;

import java.util.List;

import org.w3c.dom.Element;

@Deprecated
public class AddorderPresenter implements OrderView {

    /**
     * Built with this presenter as its OrderView, the interface whose overrides below forward
     * results to the action view.
     */
    private OrderModel submitter;
    /**
     * All item, menu, cart and receipt calls here, apart from submit and settle, are delegated to
     * it.
     */
    private OrderRepository repository;
    private OrderItemView itemView;
    private OrderActionView orderView;

    /**
     * Both models share the same session; the views stay unset until the setters are called.
     */
    public AddorderPresenter(Context context, AppSession session) {
        repository = new HomeModel(context, session);
        submitter = new OrderModelImpl(session, this);
    }

    public void setItemView(OrderItemView itemView) {
        this.itemView = itemView;
    }

    public void setOrderView(OrderActionView orderView) {
        this.orderView = orderView;
    }

    // 点菜相关
    public void addItem(OrderItem item) {
        // The repository changes first, so the views are notified only after the item is recorded.
        repository.addItem(item);
        notifyViews(item);
    }

    public void removeItem(OrderItem item) {
        repository.removeItem(item);
        notifyViews(item);
    }

    /**
     * Re-notifies the views for an item without touching the repository.
     */
    public void refreshItem(OrderItem item) {
        notifyViews(item);
    }

    /**
     * The item view is told first, then the action view's dialog opens for the same item; a
     * missing view throws NullPointerException.
     */
    private void notifyViews(OrderItem item) {
        itemView.selectItem(item);
        orderView.showItemDialog(item);
    }

    public List<OrderItemTag> getOrderItems() {
        return repository.getMenuItems();
    }

    public List<List<OrderItem>> groupItems(List<OrderItemTag> tags, int type) {
        return repository.groupItems(tags, type);
    }

    public List<OrderItem> searchItems(String key) {
        return repository.getOrderItems(key);
    }

    public List<Mob_My_OrderList_ItemList> getOrderItemList() {
        return repository.getOrderHistory();
    }

    public void deleteOrderLine(Mob_My_OrderList_ItemList item) {
        repository.isEligibleForExchange(item);
    }

    public boolean updateOrderLine(Mob_My_OrderList_ItemList item) {
        return repository.isEligibleForRefund(item);
    }

    /**
     * Returns the repository's receipt string, built from the session, remark, inner-price flag
     * and people count.
     */
    public String buildOrderXml(Context ctx, AppSession appSession, String remark, String isInnerPrice, String peopleQty) {
        return repository.buildReceipt(ctx, appSession, remark, isInnerPrice, peopleQty);
    }

    // 下单
    public void submitOrder(Context ctx, String requestXml) {
        Log.e("AddorderPresenter", "加单：" + requestXml);
        submitter.submitOrder(ctx, requestXml);
    }

    public void settleOrder(Context ctx, String bsid) {
        submitter.settleOrder(ctx, bsid);
    }

    @Override
    public void onSubmitSucceeded(String bsid, String ssid, String msg) {
        orderView.onSubmitSucceeded(bsid, ssid, msg);
    }

    /**
     * Submit failures use showPrompt while settle failures use showToast, so the two error paths
     * reach the user differently.
     */
    @Override
    public void onSubmitFailed(String message) {
        orderView.showPrompt(message);
    }

    @Override
    public void onSettleFailed(String message) {
        orderView.showToast(message);
    }

    @Override
    public void onSettleSucceeded() {
        // A successful settle shows no message here; only the action view's onSettleSucceeded is called.
        orderView.onSettleSucceeded();
    }

    /**
     * Clears the repository selection; resetOrder below clears the cart instead.
     */
    public void clearOrder() {
        repository.clearSelection();
    }

    public void clearItemSelection() {
        itemView.clearChecked();
    }

    public void setItemChecked(String id, boolean checked) {
        itemView.checkItem(id, checked);
    }

    public void resetOrder() {
        repository.clearCart();
    }

    public String getTotalAmount() {
        return repository.getTotalAmount();
    }

    public String getTotalQty() {
        return repository.getTotalQtyText();
    }

    public void setRemark(String remark) {
        repository.setRemark(remark);
    }

    public void setOrderType(int type) {
        repository.selectType(type);
    }

    /**
     * Hands the DOM element straight to the repository's parseResponse.
     */
    public void loadOrderFromXml(Element element) {
        repository.parseResponse(element);
    }

    public Float getItemPrice(String itemId, String specId) {
        return repository.getPrice(itemId, specId);
    }

    public OrderItemData getItemDetail(String itemId, String specId) {
        return repository.findDiscPlan(itemId, specId);
    }

    /**
     * Fully qualified because the imported OrderItem is the home.model class; this returns the
     * server model one for the id.
     */
    public cn.com.pelribex.canyin7.server.addorder.model.OrderItem getItemSpec(String itemId) {
        return repository.findItem(itemId);
    }
}
