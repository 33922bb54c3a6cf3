/*
 * Runs the add-order screen: a ClassFragment lists categories and goods, an optional
 * XSearchFragment overlays search, and a ShopCartPanel shows what has been added. Both fragments
 * report taps back through the AddOrderCallback methods here, which check sale limits depending on
 * the session's server version and then change the single AddOrderData held in orderManager. After
 * each change refreshAll pushes the new data into the fragments, and onRefresh rewrites the
 * quantity and price labels. Set meals, the non-quick add path and the scanner open child screens
 * under request codes 1, 3 and 4, and onActivityResult refreshes the display when they return. On
 * servers above version 3, onResume also pulls limit updates from the server.
 */
package cn.com.pelribex.canyin7.server.addorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.OrderParams;
import cn.com.pelribex.canyin7.server.OrderListActivity;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItem;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemData;
import cn.com.pelribex.canyin7.server.method.RequestActivity;
import cn.com.pelribex.canyin7.server.setmeal.AddOrderSetmeal;
import cn.com.pelribex.canyin7.utils.CalcUtils;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.xiaomai.home.XSearchFragment;
import com.stats.agent.StatisticsAgent;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Element;

public class AddOrderActivity extends TCSLActivity implements View.OnClickListener, AddOrderCallback {

    /**
     * Shared order data for the whole screen; ClassFragment fetches this same instance through
     * getOrderManager, so the activity and the fragment read and write one order.
     */
    private AddOrderData orderManager;

    private int orderType;

    /**
     * Comes from the RvID extra; when it is null or empty, the submit button opens the order list
     * instead of closing the screen.
     */
    private String rvId;

    private ShopCartPanel shopCartView;

    /**
     * Shows the limit, sell-out and server error messages; the 数据异常 notices use a plain Toast
     * instead.
     */
    private ConfirmDialog toastHelper;

    private ClassFragment classFragment;
    //search
    private XSearchFragment searchFragment;

    // 合计
    private TextView priceView;
    // 桌号
    private TextView pointsView;

    /**
     * Handed to each ServiceClient that loadOrderFromServer creates.
     */
    private Handler handler = new Handler();
    private ImageView refreshButton;
    private ImageView barcodeButton;
    /**
     * Set by every onActivityResult, so the onResume that follows a child screen skips the server
     * reload once; onResume clears it again.
     */
    private boolean refreshPending = false;
    
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static AddOrderActivity current;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current =this;
        setContentView(R.layout.activity_add_order);
        // initViews must run first, because bindClickListeners and initData both use refreshButton
        // and barcodeButton, which it looks up.
        initViews();
        bindClickListeners();
        initData();
    }

    private void initViews() {
        priceView = (TextView) findViewById(R.id.add_order_price);
        pointsView = (TextView) findViewById(R.id.add_order_point);
        refreshButton = (ImageView)findViewById(R.id.actionbar_refresh);
        barcodeButton = (ImageView) findViewById(R.id.barcode);
        toastHelper = new ConfirmDialog(this);
    }

    private void bindClickListeners() {
        findViewById(R.id.actionbar_menu).setOnClickListener(this);
        findViewById(R.id.add_order_submit).setOnClickListener(this);
        findViewById(R.id.add_order_shopcart_event).setOnClickListener(this);
        findViewById(R.id.actionbar_search_fake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchVisible(true);
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrderFromServer();
            }
        });
        barcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
            }
        });
    }
    
    private void openScanner() {
        Intent intent = new Intent();
        intent.setClass(this, ScanAddOrderActivity.class);
        // Request code 4 makes onActivityResult refresh whatever result code the scanner returns.
        intent.putExtra("RvID", rvId);
        startActivityForResult(intent, 4);
    }

    private void initData() {
        // iType defaults to 1 when the extra is absent, and rvId stays null without an RvID extra,
        // which hasRvId treats as empty.
        orderType = getIntent().getIntExtra("iType", 1);
        rvId = getIntent().getStringExtra("RvID");
        orderManager = new AddOrderData(this, appSession.getDataDb(this), rvId, appSession.getOrderSort());
        // Below server version 4 the manual reload is switched off; INVISIBLE keeps its slot in
        // the action bar, unlike the GONE used for the scan button below version 10.
        if (appSession.getServerVersion() < 4) {
            refreshButton.setVisibility(View.INVISIBLE);
            refreshButton.setClickable(false);
        }

        if (appSession.getServerVersion() < 10) {
            barcodeButton.setVisibility(View.GONE);
        }

        orderManager.reloadDataSource();

        addClassFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: returning from the scanner sets refreshPending in onActivityResult, which
        // Android calls before onResume, so this resume skips the reload and the flag is reset; a
        // plain resume on version 4 or higher reloads.
        if (appSession.getServerVersion() > 3 && !refreshPending) {
            loadOrderFromServer();
        }
        refreshPending = false;

    }

    public boolean hasRvId() {
        return !TextUtils.isEmpty(rvId);
    }
    @Override
    public AddOrderData getOrderManager() {
        return orderManager;
    }

    private void addClassFragment() {
        // true is stored as the fragment's merge argument, which the fragment passes on to
        // RightListAdapter.
        classFragment = ClassFragment.newInstance(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.add_order_fragment_container, classFragment, "ClassFragment");
        transaction.commit();
    }
    private void showSearchFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The search fragment is created lazily; setSearchVisible(false) removes it and nulls the
        // field, so the next open builds a new one.
        if(searchFragment == null) {
            searchFragment = new XSearchFragment();
            transaction.add(R.id.ll_totalContent, searchFragment, "SearchFragment");
        } else {
            transaction.show(searchFragment);
        }
        transaction.commit();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_menu:
                finish();
                break;
            case R.id.add_order_shopcart_event:
                StatisticsAgent.onEvent(this, "mob_addorder_refresh_shopcart");
                // The panel is built on the first tap and reused; its CartItemListener maps cart
                // edits onto orderManager.
                if (shopCartView == null) {
                    shopCartView = new ShopCartPanel((ViewGroup) findViewById(R.id.shopcart_container),
                            new CartItemListener());
                }
                if (shopCartView.isShown()) {
                    shopCartView.hide();
                } else {
                    shopCartView.show();
                }
                break;
            case R.id.add_order_submit:
                // With a table id the screen just closes; without one it opens the order list,
                // whose RESULT_OK return (request 0) refreshes and hides the cart.
                if (hasRvId()) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, OrderListActivity.class);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            default:
                break;
        }
    }

    private void loadOrderFromServer() {
        // Each reload builds a fresh request, and a successful response is handed to
        // applyServerResponse.
        OrderParams params = new OrderParams();
        ServiceClient webService = new ServiceClient(params, appSession, handler);
        webService.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element data) {
                applyServerResponse(data);
            }

            @Override
            public void onError(boolean retry, Element resultElement, IOException exception) {
                // Only a failed result shows the server's "Msg" text. A transport error with
                // retry true is silently ignored.
                if (!retry) {
                    toastHelper.showMessage(resultElement.getElementsByTagName("Msg").item(0)
                            .getTextContent());
                }
            }
        });
    }

    private void applyServerResponse(Element data) {
        // Order matters: the server data goes into orderManager first, then refreshFragments
        // reloads the per-category items, and only then refreshAll binds those rows and updates
        // the labels.
        orderManager.applyLimitUpdates(data);
        refreshFragments();
        refreshAll();
    }

    /**
     * 搜索框显示或隐藏
     * */
    private void setSearchVisible(boolean visible) {
        if(visible) {
            showSearchFragment();
        } else {
            // Only a visible search fragment is removed; a hidden one stays in place with its
            // field still set.
            if(searchFragment != null && searchFragment.isVisible()) {
                getSupportFragmentManager().beginTransaction().remove(searchFragment).commit();
                searchFragment = null;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the data source before reading the totals, so the labels follow the latest
        // stored order.
        orderManager.reloadDataSource();
        pointsView.setText(orderManager.getTotalQtyText());
        priceView.setText("\uffe5" + String.format("%.2f", orderManager.getTotal()));
    }

    /**
     * 刷新 类目列表相关
     */
    private void refreshFragments() {
        if(classFragment != null)
            classFragment.refreshOrder();
        if(searchFragment != null)
            searchFragment.refreshSearch();
    }
    private void refreshAll() {
        // refreshGoods only rebinds rows already loaded in orderManager; reloading them is done by
        // refreshFragments.
        if(classFragment != null)
            classFragment.refreshGoods();
        if(searchFragment != null)
            searchFragment.notifyAdapterChanged();
        onRefresh();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes layers innermost first: cart panel, then the search keyboard (a true return
        // from hideKeyboardIfShowing consumes the press), then the search fragment, and only then
        // the activity.
        if (shopCartView != null && shopCartView.isShown()) {
            shopCartView.hide();
        } else if(searchFragment != null && searchFragment.hideKeyboardIfShowing()) {
            
        } else if(searchFragment != null && searchFragment.isVisible()) {
            setSearchVisible(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshPending = true;
        // Request 4 refreshes whatever the result; requests 0, 1 and 3 refresh only on RESULT_OK,
        // and 0 also hides the cart panel.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    refreshAll();
                    if ( shopCartView != null)
                        shopCartView.hide();
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    refreshAll();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    refreshAll();
                }
                break;
            case 4: 
                refreshAll();
                break;
            default:
                break;
        }
    }
    
    /**
     * Connects ShopCartPanel to orderManager: lines come from getOrderItems, each edit is written
     * back by the line's SOLDID, and refreshAll redraws afterwards.
     */
    private class CartItemListener implements OrderItemListView{

        @Override
        public List<Mob_My_OrderList_ItemList> getItems() {
            return orderManager.getOrderItems();
        }

        @Override
        public void clear() {
            orderManager.clearOrder();
            refreshAll();
        }

        @Override
        public void refresh() {

        }

        @Override
        public void submit() {

        }

        @Override
        public void addItem(Mob_My_OrderList_ItemList item) {

            // The limit check runs only on server version 4 or higher when counts may not go below
            // zero; otherwise the add always goes through.
            if(appSession.getServerVersion() >= 4 && !appSession.isCountCanLessThanZero()) {
                // SizeID "-1" marks an item without sizes. Its limit comes from OrderItem.status
                // 5, while sized items use OrderItemData.saleLimitFlag 1.
                if (item.getSizeID().equals("-1")) { // 没有规格id为-1
                    OrderItem itemTag = orderManager.getItem(item.getItemID());
                    Float qty = orderManager.getItemPrice(item.getItemID(), "-1");
                    // Example: a stored value of 2 with currentSaleQty 3 gives 3 > 3, false, so
                    // the add goes through; with 3 already stored, 4 > 3 blocks it.
                    if (itemTag.status == 5
                            && CalcUtils.addAsFloat(qty, 1) > itemTag.currentSaleQty) {
                        toastHelper.showMessage("品项超过限制数量，不能点选");
                    } else {
                        // The new count is this cart line's own Qty plus one, while the limit
                        // above was checked against the value from getItemPrice.
                        Double count = Double.valueOf(item.getQty());
                        orderManager.updateQuantity(Integer.valueOf(item.getSOLDID()), count + 1);
                        refreshAll();
                    }
                } else { // 有规格
                    OrderItemData sizedTag = orderManager.findItemResult(item.getItemID(), item.getSizeID());
                    // 原来数量
                    Float qty = orderManager.getItemPrice(item.getItemID(), item.getSizeID());
                    if (sizedTag.getSaleLimitFlag() == 1
                            && CalcUtils.addAsFloat(qty, 1) > sizedTag.getCurrentSaleQty()) {

                        toastHelper.showMessage("品项超过限制数量，不能点选");
                    } else {
                        Double count = Double.valueOf(item.getQty());
                        orderManager.updateQuantity(Integer.valueOf(item.getSOLDID()), count + 1);
                        refreshAll();
                    }
                }
            }else {
                Double count = Double.valueOf(item.getQty());
                orderManager.updateQuantity(Integer.valueOf(item.getSOLDID()), count + 1);
                refreshAll();
            }
        }

        @Override
        public void removeItem(Mob_My_OrderList_ItemList item) {
            // Passes the line's current Qty and SOLDID to updateItemCount, which decides the new
            // count.
            orderManager.updateItemCount(item.getItemID(), item.getSOLDID(),
                    Double.valueOf(item.getQty()));
            refreshAll();
        }

        @Override
        public void addItemWithAmount(Mob_My_OrderList_ItemList item, double oldValue, double newValue) {
            if (appSession.getServerVersion() >= 4 && !appSession.isCountCanLessThanZero()) {
                if (item.getSizeID().equals("-1")) {
                    OrderItem ttag = orderManager.getItem(item.getItemID());
                    Float qty = orderManager.getItemPrice(item.getItemID(), "-1");
                    // The check uses the projected total: the change (newValue minus oldValue)
                    // added to the stored value. Example: stored 2, old 2, new 5 gives 5, so with
                    // currentSaleQty 4 the edit is rejected and nothing is written.
                    Float currentValue = CalcUtils.addAsFloat(CalcUtils.subtractAsDouble(newValue, oldValue), qty);
                    if (ttag.status == 5 && currentValue > ttag.currentSaleQty) {
                        toastHelper.showMessage("品项超过限制数量，不能点选");
                        return;
                    }
                } else {
                    OrderItemData stag = orderManager.findItemResult(item.getItemID(), item.getSizeID());
                    Float qty = orderManager.getItemPrice(item.getItemID(), item.getSizeID());

                    Float currentValue = CalcUtils.addAsFloat(CalcUtils.subtractAsDouble(newValue, oldValue), qty);
                    if (stag.getSaleLimitFlag() == 1 && currentValue > stag.getCurrentSaleQty()) {
                        toastHelper.showMessage("品项超过限制数量，不能点选");
                        return;
                    }
                }
            }
            // Reached when no limit applies or the check passed; the line is set straight to
            // newValue.
            orderManager.updateQuantity(Integer.valueOf(item.getSOLDID()),newValue);
            refreshAll();
        }

        @Override
        public void updateQuantity(int sold_id, double oldValue, double newValue) {

        }

    }
    
    @Override
    public void onItemRemoved(OrderItem item) {
        // Called with a null SOLDID, unlike the cart path; a false return shows a toast, but the
        // view is still refreshed.
        boolean action = orderManager.updateItemCount(item.id, null, item.qty);
        if (!action) {
            Toast.makeText(this.getApplicationContext(), "数据异常！", Toast.LENGTH_SHORT).show();
        }
        refreshAll();
    }
    
    @Override
    public void onItemTapped(OrderItem item, boolean isFirstAdd) {
        // The limit is checked before the isFirstAdd branch, so it applies to both the first add and
        // later plus taps.
        if (appSession.getServerVersion() > 3 && !appSession.isCountCanLessThanZero()) {
            // Example: qty 4 with currentSaleQty 5 gives 5 > 5, false, so the tap is allowed; at
            // qty 5 it is blocked.
            if (item.status == 5
                && CalcUtils.addAsFloat(item.qty, 1) > item.currentSaleQty) {
                toastHelper.showMessage("品项超过限制数量，不能点选");
                return;
            }
        }
        if (isFirstAdd) {
            // The sell-out check applies only to the first add; later plus taps skip it.
            if (item.selloutFlag == 1) {
                toastHelper.showMessage("该菜品已经沽清，不能进行加单！");
                return;
            } else {
                if (item.setMealFlag == 1) {
                    if (appSession.getVersion().equals("1.1.45")) {
                        toastHelper.showMessage("不支持套餐，请您去前台操作！");
                        return;
                    }
                    // Set meals continue in AddOrderSetmeal under request 1, starting from one
                    // portion with SOLDID -1; its RESULT_OK triggers refreshAll.
                    Intent intent = new Intent();
                    intent.putExtra("ItemID", item.id);
                    intent.putExtra("ItemName", item.name);
                    intent.putExtra("SOLDID", -1);
                    intent.putExtra("count", 1);
                    intent.putExtra("RvId", rvId);
                    intent.setClass(this, AddOrderSetmeal.class);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {

                    addUnsizedItem(item);

                }
            }
        } else {
            // Plus taps write through addItemQuantity with the old qty, and item.qty is raised
            // locally only when that call succeeds.
            boolean action = orderManager.addItemQuantity(item.id, item.qty);
            if (action) {
                item.qty = item.qty + 1;
            } else {
                Toast.makeText(this.getApplicationContext(), "数据异常！", Toast.LENGTH_SHORT).show();
            }
        }
        // Reached on every path except the early returns, including right after the set-meal
        // screen is started.
        refreshAll();
    }
    
    @Override
    public void onItemSpecRequested(final OrderItem item) {

        // Null items are ignored; set meals cannot take a size, and other items pick one in
        // UnitSelectDialog and continue in addSizedItem.
        if (item != null) {
            if (item.setMealFlag == 1) { // IsSetMeal
                toastHelper.showMessage("多规格不支持套餐加单！");
            } else {
                final UnitSelectDialog unitDialog = new UnitSelectDialog(this, appSession);
                unitDialog.setItem(item.id, item.name, item.unitName);
                unitDialog.setListener(new UnitSelectDialog.UnitSelectListener() {
                    @Override
                    public void onSelected(OrderItemData sizedTag) {
                        addSizedItem(sizedTag, item.name, item.id);
                    }
                });
                unitDialog.show();
            }
        }
    }


    private void addSizedItem(OrderItemData sizedTag, String itemName, String itemId) {
        // Quick mode adds the chosen size directly; otherwise the add continues in RequestActivity
        // under request 3.
        if (appSession.isQuickAddOrder()) {
            orderManager.addItemWithDetails(itemId, sizedTag.getSizeId(), String.valueOf(sizedTag.getPrice()),
                sizedTag.getSizeName());
            refreshAll();
        } else {
            addSizedItemWithRequPage(itemName, itemId, sizedTag.getSizeId(), String.valueOf(sizedTag.getPrice()),
                sizedTag.getSizeName());
        }
    }
    
    /**
     * Also used for items without sizes, which pass sizeId "-1" with an empty price and name.
     */
    private void addSizedItemWithRequPage(String itemName, String itemId, String sizeId,
                                          String sizePrice, String sizeName) {
        Intent intent = new Intent();
        intent.setClass(this, RequestActivity.class);
        intent.putExtra("ItemName", itemName);
        intent.putExtra("Type", "AddOrder");
        intent.putExtra("ItemID", itemId);
        intent.putExtra("SOLDID", "");
        intent.putExtra("sizeId", sizeId);
        intent.putExtra("sizePrice", sizePrice);
        intent.putExtra("sizeName", sizeName);
        intent.putExtra("SetMealFlg", 0);
        intent.putExtra("RvID", rvId);
        startActivityForResult(intent, 3);
    }

    private void addUnsizedItem(OrderItem item) {
        if (appSession.isQuickAddOrder()) {
            // Quick mode adds the item directly, and onItemTapped refreshes afterwards.
            orderManager.addItem(item.id);
        } else {
            addSizedItemWithRequPage(item.name, item.id, "-1", "", "");
        }
    }
}
