/*
 * Runs an ordering screen built around one AddOrderData instance that holds the current order. A
 * category fragment and an optional search fragment show the items, and after each change
 * refreshViews and onRefresh copy the order's total quantity and price into two labels. Item taps
 * and removals arrive through the AddOrderCallback methods, and a cart panel built on first use
 * edits the same order through the inner ShopcartHandler. Submitting goes through a sign plate
 * dialog; OrderModelImpl then submits the order JSON, settles the returned bsid and, on success,
 * opens the settlement screen for a result. Results from the remark, scan, set meal and settlement
 * screens return through onActivityResult, and server refreshes apply limit updates to the order
 * data.
 */
package cn.com.pelribex.canyin7.xiaomai.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;
import cn.com.pelribex.canyin7.request.OrderParams;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.server.FullMarkActivity;
import cn.com.pelribex.canyin7.server.addorder.ClassFragment;
import cn.com.pelribex.canyin7.server.addorder.ScanAddOrderActivity;
import cn.com.pelribex.canyin7.server.addorder.AddOrderCallback;
import cn.com.pelribex.canyin7.server.addorder.OrderItemListView;
import cn.com.pelribex.canyin7.server.addorder.ShopCartPanel;
import cn.com.pelribex.canyin7.server.addorder.UnitSelectDialog;
import cn.com.pelribex.canyin7.server.addorder.AddOrderData;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItem;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemData;
import cn.com.pelribex.canyin7.server.pay.SettlementActivity;
import cn.com.pelribex.canyin7.server.setmeal.AddOrderSetmeal;
import cn.com.pelribex.canyin7.server.table.BaseHomeSlidingActivity;
import cn.com.pelribex.canyin7.utils.CalcUtils;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.xiaomai.home.model2.OrderModel;
import cn.com.pelribex.canyin7.xiaomai.home.model2.OrderModelImpl;
import cn.com.pelribex.canyin7.xiaomai.home.model2.OrderView;
import cn.com.pelribex.canyin7.xiaomai.home.view.SignPlateDialogFragment;
import cn.com.pelribex.canyin7.xiaomai.home.view.SignPlateListener;

import com.stats.agent.StatisticsAgent;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Element;

/**
 * 小麦版订餐首页
 */
public class XHomeActivity extends BaseHomeSlidingActivity implements View.OnClickListener, AddOrderCallback {

    /**
     * Both labels are written only in onRefresh: the price as currency with two decimals, the
     * point label with the order's total quantity text.
     */
    private TextView priceText;
    private TextView pointText;
    private ViewGroup fragmentContainer;
    /**
     * Created once in bindViews and never replaced, so the null checks on it only matter before
     * that point.
     */
    private ClassFragment classFragment;
    /**
     * Null while search is closed; set by showSearch and set back to null only when
     * toggleSearch(false) removes a visible fragment.
     */
    private XSearchFragment searchFragment;
    /**
     * Built on the first cart click and kept afterwards; it stays null until then, which the back
     * and result paths check.
     */
    private ShopCartPanel shopcartPopup;
    private ImageView actionbarMenu;
    private ImageView actionbarRefresh;
    private View searchFakeView;

    private AddOrderData orderManager;
    /**
     * Built on the first submit and reused; it is set back to null after a successful settlement,
     * so the next order gets a new dialog and listener.
     */
    private SignPlateDialogFragment signPlateDialog;
    private OrderModel orderSubmitter;

    /**
     * Plate code from the last confirmed dialog, read by the submit callbacks once settling
     * succeeds.
     */
    private String signPlateKey;
    private String orderTypeFlag;

    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screens apart
     * by them.
     */
    private final int requestFullMark = 100;
    private final int requestScan = 101;
    private final int requestSettlement = 102;

    /**
     * Remark text from the remark screen; it goes into the submitted order JSON and is cleared
     * together with the order.
     */
    private String remark = "";
    private boolean skipNextRefresh = false;

    @Override
    public void setupContent(Bundle savedInstanceState) {
        StatisticsAgent.onEvent(this, "xhome_oncreate");

        // bindViews must run before setListeners and getSettings because both use the views it
        // looks up; getSettings then creates the order data that the later callbacks use.
        setContentView(R.layout.activity_xiaomai_home);
        bindViews();
        setListeners();
        getSettings();
    }

    private void getSettings() {
        // Posted so it runs after layout, when getLocationOnScreen reports the container's real
        // position.
        fragmentContainer.post(new Runnable() {
            @Override
            public void run() {
                int[] fragmentPosition = new int[2];
                fragmentContainer.getLocationOnScreen(fragmentPosition);

                int actionbarHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
                // The touch top margin is the container's screen y plus the actionbar height, e.g.
                // y 75 and a height of 48 give 123.
                XHomeActivity.this.setTouchTopMargin2(fragmentPosition[1] + actionbarHeight);
            }
        });

        // Servers below version 4 get no manual refresh button, which matches onResume refreshing
        // only above version 3.
        if (appSession.getServerVersion() < 4) {
            actionbarRefresh.setVisibility(View.INVISIBLE);
            actionbarRefresh.setClickable(false);
        }

        orderManager = new AddOrderData(this, appSession.getDataDb(this), "", appSession.getOrderSort());
        // The callbacks chain the steps: a successful submit settles the returned bsid at once,
        // and a successful settle opens the settlement screen with the stored plate code. Failures
        // only show the message, so the order stays as it is.
        orderSubmitter = new OrderModelImpl(appSession, new OrderView() {
            @Override
            public void onSubmitSucceeded(String bsid, String ssid, String msg) {
                orderSubmitter.settleOrder(XHomeActivity.this, bsid);
            }

            @Override
            public void onSubmitFailed(String message) {
                messageToaster.showMessage(message);
            }

            @Override
            public void onSettleFailed(String message) {
                messageToaster.showMessage(message);
            }

            @Override
            public void onSettleSucceeded() {
                openSettlement(signPlateKey);
            }
        });
    }

    private void bindViews() {
        priceText = (TextView) findViewById(R.id.add_order_price);
        pointText = (TextView) findViewById(R.id.add_order_point);
        fragmentContainer = (ViewGroup) findViewById(R.id.addorder_fragment_type);
        actionbarMenu = (ImageView) findViewById(R.id.actionbar_menu);
        actionbarRefresh = (ImageView) findViewById(R.id.actionbar_refresh);
        searchFakeView = findViewById(R.id.actionbar_search_fake);

        // The category fragment is added once under the tag ClassFragment, with the session's
        // merge flag passed to it.
        classFragment = ClassFragment.newInstance(appSession.isAddOrderMerge());
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.addorder_fragment_type, classFragment, "ClassFragment");
        // commit schedules the transaction, so the fragment may not be attached yet when
        // setListeners and getSettings run.
        transaction.commit();
    }

    private void setListeners() {
        actionbarMenu.setOnClickListener(this);
        actionbarRefresh.setOnClickListener(this);
        findViewById(R.id.actionbar_search_btn).setOnClickListener(this);
        findViewById(R.id.add_order_shopcart_event).setOnClickListener(this);
        findViewById(R.id.add_order_submit).setOnClickListener(this);

        // The barcode button is wired first and then hidden for server versions below 10.
        findViewById(R.id.barcode).setOnClickListener(this);
        if (appSession.getServerVersion() < 10) {
            findViewById(R.id.barcode).setVisibility(View.GONE);
        }

        // The fake search bar only opens search; search is closed only through the back key.
        searchFakeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearch(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a successful scan or set meal result sets
        // skipNextRefresh and skips exactly one server refresh here. The flag is cleared on every
        // resume, so the next resume refreshes again.
        if (appSession.getServerVersion() > 3 && !skipNextRefresh) {
            refreshFromServer();
        }
        skipNextRefresh = false;
    }

    // 刷新数据
    private void refreshFromServer() {
        // A new OrderParams is sent; a success goes to handleRefreshResponse, an error at most
        // shows a message.
        OrderParams params = new OrderParams();
        ServiceClient serviceClient = new ServiceClient(params, appSession, handler);
        serviceClient.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element element) {
                handleRefreshResponse(element);
            }

            @Override
            public void onError(boolean retry, Element element, IOException e) {
                // The Msg text is shown only when retry is false.
                if (!retry) {
                    // Shows the text of the first Msg element of the error response.
                    String msg = element.getElementsByTagName("Msg").item(0).getTextContent();
                    messageToaster.showMessage(msg);
                }
            }
        });
    }

    private void handleRefreshResponse(Element result) {
        // Limit updates go into the order data first, so the fragment refreshes and refreshViews
        // below read the updated values.
        orderManager.applyLimitUpdates(result);
        if (classFragment != null) {
            classFragment.refreshOrder();
        }
        if (searchFragment != null) {
            searchFragment.refreshSearch();
        }
        refreshViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_menu:
                slidingMenu.toggle();
                break;
            case R.id.actionbar_refresh:
                StatisticsAgent.onEvent(this, "xhome_refresh");
                refreshFromServer();
                break;
            case R.id.add_order_shopcart_event:// 查看已点的餐
                StatisticsAgent.onEvent(this, "xhome_shopcart");
                if (shopcartPopup == null) {
                    // The panel gets a ShopcartHandler that routes cart edits back into
                    // orderManager; split mode is turned on only when the session's merge flag is
                    // set.
                    shopcartPopup = new ShopCartPanel((ViewGroup) findViewById(R.id.shopcart_container), new ShopcartHandler());
                    shopcartPopup.showBottomBar();
                    shopcartPopup.enableRequest();
                    if (appSession.isAddOrderMerge()) {// 拆单
                        shopcartPopup.setSplitEnabled(true);
                    }
                }
                if (shopcartPopup.isShown()) {
                    shopcartPopup.hide();
                } else {
                    shopcartPopup.show();
                }
                break;
            case R.id.add_order_submit:
                StatisticsAgent.onEvent(this, "xhome_submit");
                // When RepeatCallGuard reports a repeated call for the 200L window, the tap does
                // nothing, so a quick double tap cannot open the dialog twice.
                if (!RepeatCallGuard.isRepeatedCallB(200L)) {
                    if (signPlateDialog == null) {
                        signPlateDialog = new SignPlateDialogFragment();
                        // The listener is set once, together with the dialog; it stores the plate
                        // code and type flag that the later settlement step reads, then builds and
                        // submits the order.
                        signPlateDialog.setListener(new SignPlateListener() {
                            @Override
                            public void onSignPlateConfirmed(String code, int people, boolean isVip, boolean isShop) {
                                signPlateKey = code;
                                // In-shop maps to "1" and take-away to "2". The value is kept for
                                // the settlement screen as key_type_flag.
                                orderTypeFlag = isShop ? "1" : "2";

                                // The member tick is sent as IsInnerPrice "1" or "0" and the party
                                // size as a decimal string, together with the current remark.
                                String orderJson = orderManager.queryFieldBy(
                                        XHomeActivity.this,
                                        appSession,
                                        remark,
                                        isVip ? "1" : "0",
                                        String.valueOf(people));
                                orderSubmitter.submitOrder(XHomeActivity.this, orderJson);
                            }
                        });
                    }
                    // isAdded stops the same dialog fragment from being shown again while it is
                    // already on screen.
                    if (!signPlateDialog.isAdded()) {
                        signPlateDialog.show(getSupportFragmentManager(), "SignPlateDialogFragment");
                    }
                }
                break;
            case R.id.barcode://条码加单
                // The scan screen's result comes back under requestScan.
                startActivityWithTransition(ScanAddOrderActivity.class, requestScan);
                break;
            default:
                break;
        }
    }

    /**
     * Closing removes the fragment and nulls the field, so the next showSearch builds a new
     * XSearchFragment; a fragment that is not visible is left in place.
     */
    private void toggleSearch(boolean isShown) {
        if (isShown) {
            showSearch();
        } else if (searchFragment != null) {
            if (searchFragment.isVisible()) {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(searchFragment);
                transaction.commit();
                searchFragment = null;
            }
        }
    }

    private void showSearch() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The first open adds the fragment into ll_totalContent; later opens only show the
        // existing instance.
        if (searchFragment == null) {
            searchFragment = new XSearchFragment();
            transaction.add(R.id.ll_totalContent, searchFragment, "SearchFragment");
        } else {
            transaction.show(searchFragment);
        }
        transaction.commit();
    }

    @Override
    protected void onBeforeExit() {
        // The pending order is cleared in onBeforeExit.
        orderManager.clearOrder();
    }

    private void openSettlement(String signPlate) {
        // The settlement screen gets the plate code and type flag; its RESULT_OK clears the order
        // in onActivityResult.
        Intent intent = new Intent().setClass(XHomeActivity.this, SettlementActivity.class);
        intent.putExtra("key_sign_plate", signPlate);
        intent.putExtra("key_type_flag", orderTypeFlag);
        startActivityForResult(intent, requestSettlement);
    }

    @Override
    public void onBackPressed() {
        // Back closes the cart first, then hides the search keyboard, then closes search;
        // super.onBackPressed is never called here, so this method never leaves the screen.
        if (closeShopcart()) {
            closeShopcart();
        } else if (searchFragment != null && searchFragment.hideKeyboardIfShowing()) {
            // 隐藏键盘
        } else if (searchFragment != null && searchFragment.isVisible()) {
            toggleSearch(false);
        }
    }

    /**
     * Returns the panel's hide result only when the panel exists and is shown, otherwise false.
     */
    private boolean closeShopcart() {
        if (shopcartPopup != null && shopcartPopup.isShown()) {
            return shopcartPopup.hide();
        }
        return false;
    }

    /**
     * Cart panel callbacks; each editing method changes orderManager and then calls refreshViews,
     * so the fragments and totals follow the cart.
     */
    private class ShopcartHandler implements OrderItemListView {

        @Override
        public List<Mob_My_OrderList_ItemList> getItems() {
            return orderManager.getOrderItems();
        }

        @Override
        public void clear() {
            // Clearing the cart also drops the remark, so the next order starts without one.
            orderManager.clearOrder();
            remark = "";
            refreshViews();
        }

        @Override
        public void addItem(Mob_My_OrderList_ItemList object) {
            // 增加时判断当前品项的限制量
            if (appSession.getServerVersion() >= 4 && !appSession.isCountCanLessThanZero()) {
                // Size id "-1" marks a single-size item, checked against status 5. Sized items
                // are checked against the per-size saleLimitFlag 1 and currentSaleQty instead. The value
                // from getItemPrice is used as the quantity already ordered.
                if (object.getSizeID().equals("-1")) {// 单规格
                    // One more unit is refused when the ordered amount plus 1 exceeds
                    // currentSaleQty, e.g. 3 ordered with a limit of 3 gives 4 > 3.
                    OrderItem item = orderManager.getItem(object.getItemID());
                    if (item.status == 5
                            && CalcUtils.addAsFloat(orderManager.getItemPrice(object.getItemID(), "-1"), 1) > item.currentSaleQty) {
                        messageToaster.showMessage("品项超过限制数量，不能点选");
                        return;
                    }
                } else {// 多规格
                    OrderItemData data = orderManager.findItemResult(object.getItemID(), object.getSizeID());
                    if (data.getSaleLimitFlag() == 1
                            && CalcUtils.addAsFloat(orderManager.getItemPrice(object.getItemID(), object.getSizeID()), 1) > data.getCurrentSaleQty()) {
                        messageToaster.showMessage("品项超过限制数量，不能点选");
                        return;
                    }
                }
            }

            // The row quantity is stored as a string; the new quantity is one more and is applied
            // to the row by its SOLDID parsed as an int, which throws NumberFormatException if the
            // SOLDID is not numeric.
            Double num = Double.valueOf(object.getQty()) + 1.0;
            int orderID = Integer.valueOf(object.getSOLDID());
            orderManager.updateQuantity(orderID, num);
            refreshViews();
        }

        @Override
        public void removeItem(Mob_My_OrderList_ItemList object) {
            // Passes the item id, SOLDID and current quantity to updateItemCount, then redraws.
            orderManager.updateItemCount(object.getItemID(), object.getSOLDID(), Double.valueOf(object.getQty()));
            refreshViews();
        }

        @Override
        public void addItemWithAmount(Mob_My_OrderList_ItemList object, double oldAmount, double newAmount) {
            // 增加时判断当前品项的限制量
            if (appSession.getServerVersion() >= 4 && !appSession.isCountCanLessThanZero()) {
                if (object.getSizeID().equals("-1")) {// 单规格
                    // The amount to check is newAmount minus oldAmount added to what is already
                    // ordered, e.g. 2 ordered, old 2, new 5 gives 5, which is refused only if it
                    // is above the limit.
                    OrderItem item = orderManager.getItem(object.getItemID());
                    Float count = orderManager.getItemPrice(object.getItemID(), "-1");
                    Float currentCount = CalcUtils.addAsFloat(CalcUtils.subtractAsDouble(newAmount, oldAmount), count);
                    if (item.status == 5 && currentCount > item.currentSaleQty) {
                        messageToaster.showMessage("品项超过限制数量，不能点选");
                        return;
                    }
                } else {// 多规格
                    OrderItemData data = orderManager.findItemResult(object.getItemID(), object.getSizeID());
                    Float count = orderManager.getItemPrice(object.getItemID(), object.getSizeID());
                    Float currentCount = CalcUtils.addAsFloat(CalcUtils.subtractAsDouble(newAmount, oldAmount), count);
                    if (data.getSaleLimitFlag() == 1 && currentCount > data.getCurrentSaleQty()) {
                        messageToaster.showMessage("品项超过限制数量，不能点选");
                        return;
                    }
                }
            }

            int orderID = Integer.valueOf(object.getSOLDID());
            // The row's quantity is set straight to newAmount rather than raised by the
            // difference.
            orderManager.updateQuantity(orderID, newAmount);

            refreshViews();
        }

        @Override
        public void refresh() {
            // Opens the remark screen with the current remark; an OK result under requestFullMark
            // replaces it.
            Intent intent = new Intent(XHomeActivity.this, FullMarkActivity.class);
            intent.putExtra("data", remark);
            startActivityForResult(intent, requestFullMark);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        @Override
        public void submit() {
            refreshViews();
        }

        @Override
        public void updateQuantity(int oderID, double newWeight, double oldWeight) {
            // Hands the row's new and old weights to setItemQuantity, then redraws.
            orderManager.setItemQuantity(oderID, newWeight, oldWeight);
            refreshViews();
        }
    }

    @Override
    public AddOrderData getOrderManager() {
        // AddOrderCallback callers get this same instance, so their changes land in the one order
        // this screen totals.
        return orderManager;
    }

    @Override
    public void onItemTapped(OrderItem item, boolean isFirstAdd) {
        // A limited item (status 5) is rejected when one more would exceed currentSaleQty, e.g.
        // quantity 5 with limit 5 gives 6 > 5. This applies only above edition level 3 and when
        // the settings are not unlimited.
        if (item.status == 5) {// 限量
            if (CalcUtils.addAsFloat(item.qty, 1) > item.currentSaleQty) {
                if (appSession.getServerVersion() > 3 && !appSession.isCountCanLessThanZero()) {
                    messageToaster.showMessage("品项超过限制数量，不能点选");
                    return;
                }
            }
        }

        // 首次加入或增加数量
        if (isFirstAdd) {
            // selloutFlag == 1 blocks adding the item.
            if (item.selloutFlag == 1) {
                messageToaster.showMessage("该菜品已经沽清，不能进行加单！");
                return;
            }

            if (item.setMealFlag == 1) {// 套餐
                // This one exact app version string refuses set meals; any other version opens the
                // set meal screen with SOLDID -1 and count 1.
                if (appSession.getVersion().equals("1.1.45")) {
                    messageToaster.showMessage("不支持套餐，请您去前台操作！");
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("ItemID", item.id);
                    intent.putExtra("ItemName", item.name);
                    intent.putExtra("SOLDID", -1);
                    intent.putExtra("count", 1);
                    intent.setClass(this, AddOrderSetmeal.class);
                    // Set meals reuse requestScan, so their result is handled like a scan result:
                    // skipNextRefresh is set and the views are redrawn.
                    startActivityForResult(intent, requestScan);
                }
            } else {
                // Plain items are added by id; the tapped item's own qty is not changed on this
                // path.
                orderManager.addItem(item.id);
            }
        } else {
            // On later taps the item's qty goes up only when the order data accepts the addition,
            // which keeps the tile in step with the order; otherwise a data error toast is shown.
            if (orderManager.addItemQuantity(item.id, item.qty)) {
                item.qty += 1;
            } else {
                Toast.makeText(getApplicationContext(), "数据异常！", Toast.LENGTH_SHORT).show();
            }
        }
        refreshViews();
    }

    @Override
    public void onItemRemoved(OrderItem item) {
        // Passes null as the SOLDID together with the item's qty; a false result shows a data
        // error toast, and the views are redrawn either way.
        if (!orderManager.updateItemCount(item.id, null, item.qty)) {
            Toast.makeText(getApplicationContext(), "数据异常！", Toast.LENGTH_SHORT).show();
        }
        refreshViews();
    }

    @Override
    public void onItemSpecRequested(final OrderItem item) {
        // A null item is ignored; set meals cannot take a size, and other items open the size
        // dialog with their id, name and price.
        if (item != null) {
            if (item.setMealFlag == 1) {
                messageToaster.showMessage("多规格不支持套餐加单！");
            } else {
                UnitSelectDialog sizeDialog = new UnitSelectDialog(this, appSession);
                sizeDialog.setItem(item.id, item.name, item.price);
                sizeDialog.setListener(new UnitSelectDialog.UnitSelectListener() {
                    @Override
                    public void onSelected(OrderItemData data) {
                        applySpecSelection(data, item.id);
                    }
                });
                sizeDialog.show();
            }
        }
    }

    private void applySpecSelection(OrderItemData data, String itemId) {
        String sizeId = data.getSizeId();
        // The selected price is passed to the order data as text made by String.valueOf.
        String unitPrice = String.valueOf(data.getPrice());
        String sizeName = data.getSizeName();
        orderManager.addItemWithDetails(itemId, sizeId, unitPrice, sizeName);
        refreshViews();
    }

    private void refreshViews() {
        // The fragments redraw first, then onRefresh reloads the order data and the totals.
        if (classFragment != null) {
            classFragment.refreshGoods();
        }
        if (searchFragment != null) {
            searchFragment.notifyAdapterChanged();
        }
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The data source is reloaded before the totals are read, so the labels show the latest
        // order.
        orderManager.reloadDataSource();

        pointText.setText(orderManager.getTotalQtyText());
        // For example, a total of 12.5 is shown as ￥12.50.
        priceText.setText(String.format("￥%.2f", orderManager.getTotal()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cart panel sees every result first; when it handles one, none of this screen's
        // request codes are checked.
        if (shopcartPopup != null && shopcartPopup.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (requestCode == requestFullMark) {
            if (resultCode == RESULT_OK) {
                // Only RESULT_OK replaces the remark; cancelling keeps the old one.
                remark = data.getStringExtra("data");
            }
        } else if (requestCode == requestScan) {// 扫码加单
            if (resultCode == RESULT_OK) {
                skipNextRefresh = true;
                refreshViews();
            }
        } else if (requestCode == requestSettlement) {
            if (resultCode == RESULT_OK) {
                // After a successful settlement the order, dialog and remark are reset and the
                // cart is closed, so the screen is ready for a new order.
                orderManager.clearOrder();
                signPlateDialog = null;
                remark = "";
                refreshViews();
                closeShopcart();
            }
        }
    }
}
