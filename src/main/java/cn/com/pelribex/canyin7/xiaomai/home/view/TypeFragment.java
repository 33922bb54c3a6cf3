/*
 * Fragment that shows menu categories as a horizontal tab list and the chosen category's items in
 * a two-column grid, and turns item taps into order additions. The host activity must implement
 * HomeView, and on attach the fragment registers itself with the host's order manager as the item
 * view. bindAdapters fetches the menu, groups it by the configured order mode and selects the
 * first tab. checkedMap is shared by reference with the item adapter. Search mode hides the tabs
 * and stashes the category list so it can be restored.
 */
package cn.com.pelribex.canyin7.xiaomai.home.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.server.addorder.UnitSelectDialog;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemData;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemTag;
import cn.com.pelribex.canyin7.utils.CalcUtils;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.MoneyFormat;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.xiaomai.home.HomeView;
import cn.com.pelribex.canyin7.xiaomai.home.adapter.ItemAdapter;
import cn.com.pelribex.canyin7.xiaomai.home.adapter.TypeAdapter;
import cn.com.pelribex.canyin7.xiaomai.home.model.OrderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class TypeFragment extends Fragment implements TypeAdapter.OnTypeSelectedListener, ItemAdapter.OnItemClickListener, OrderItemView {

    private List<OrderItemTag> orderItems;
    /**
     * -1 means no tab is selected; bindAdapters resets it so that onTypeSelected(0) is not skipped
     * by its same-index check.
     */
    private int selectedIndex = -1;
    /**
     * Item id to checked flag, handed to itemAdapter by reference, so checkItem and clearChecked
     * need only a notify to redraw.
     */
    private Map<String, Boolean> checkedMap;
    /**
     * One item list per category, indexed by tab position.
     */
    private List<List<OrderItem>> groupedItems;
    private RecyclerView typeList;
    private TypeAdapter typeAdapter;

    private RecyclerView itemList;
    private ItemAdapter itemAdapter;
    private HomeView homeView;
    /**
     * The list the grid shows; it is null while the search keyword is empty or search mode has
     * just opened.
     */
    private List<OrderItem> currentItems = new ArrayList<>();
    private AppSession config;
    /**
     * Holds the category list while search mode is open.
     */
    private List<OrderItem> savedItems;
    private ConfirmDialog toaster;
    /**
     * Set when a set-meal item is handed to the host; refreshPendingItem reads pendingItem.
     */
    private OrderItem pendingItem;
    private View pendingView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host activity implements HomeView.
        homeView = (HomeView) context;
        // If the order manager is not yet available at attach time, the fragment is not registered
        // as its item view.
        if (homeView.getOrderManager() != null) {
            homeView.getOrderManager().setItemView(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xm_addorder, container, false);
        // Views come first because bindAdapters, reached through loadData, sets adapters on the
        // two RecyclerViews.
        initViews(view);
        loadData();
        homeView.onRefresh();
        return view;
    }

    private void initViews(View view) {
        toaster = new ConfirmDialog(getActivity());

        typeList = (RecyclerView) view.findViewById(R.id.addorder_type_list);
        itemList = (RecyclerView) view.findViewById(R.id.addorder_item_list);
        LinearLayoutManager typeLayout = new LinearLayoutManager(getActivity());
        typeLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        typeList.setLayoutManager(typeLayout);

        GridLayoutManager itemLayout = new GridLayoutManager(getActivity(), 2);
        itemLayout.setOrientation(LinearLayoutManager.VERTICAL);
        itemList.setLayoutManager(itemLayout);

        DefaultItemAnimator typeAnimator = new DefaultItemAnimator();
        typeList.setItemAnimator(typeAnimator);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemList.setItemAnimator(itemAnimator);
        itemList.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.addorder_item_space_x),
                getResources().getDimensionPixelSize(R.dimen.addorder_item_space_y)));
    }

    private void loadData() {
        bindAdapters();
        // Only onItemClick reads config, so loading it after binding is enough.
        config = TCSLApplication.getInstance().getAppConfig();
    }

    public void refreshList() {
        bindAdapters();
    }

    /**
     * 绑定菜品数据
     */
    public void bindAdapters() {
        // 获取菜单
        orderItems = homeView.getOrderManager().getOrderItems();

        // 對菜品列表進行分组
        groupedItems = homeView.getOrderManager().groupItems(orderItems, getOrderMode());

        // 記錄菜品選中的信息
        checkedMap = new HashMap<>();

        // 記錄開單的類型
        homeView.getOrderManager().setOrderType(getOrderMode());

        // 菜品分類
        typeAdapter = new TypeAdapter(orderItems);
        typeAdapter.setOnTypeSelectedListener(this);
        typeList.setAdapter(typeAdapter);

        // 菜品具體條目
        itemAdapter = new ItemAdapter(currentItems);
        // The adapter keeps this map, so a later bindAdapters gives a new adapter a new empty map
        // and all earlier checks are dropped.
        itemAdapter.setCheckedMap(checkedMap);
        itemAdapter.setTopMargin(getResources().getDimensionPixelSize(R.dimen.addorder_item_top_margin));
        itemAdapter.setOnItemClickListener(this);
        itemList.setAdapter(itemAdapter);
        selectedIndex = -1;

        // With a null or empty menu, no tab is selected and the grid keeps whatever list it was
        // built with.
        if (orderItems != null && orderItems.size() > 0) {
            onTypeSelected(0);
        }
    }

    @Override
    public void onTypeSelected(int index) {
        // Tapping the tab that is already selected does nothing.
        if (index != selectedIndex) {
            selectedIndex = index;
            currentItems = groupedItems.get(index);
            typeAdapter.setSelectedPosition(index);
            itemAdapter.setItems(currentItems);
            typeAdapter.notifyDataSetChanged();
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int index) {
        final OrderItem item = currentItems.get(index);
        // A null item, or a call that RepeatCallGuard reports as repeated, is ignored.
        if (item == null || RepeatCallGuard.isRepeatedCall(300)) {
            return;
        }

        // An item without sizes blocks the click only when sold out; otherwise it falls through to the
        // adding path below.
        if (item.multiSizeFlag == 0 && item.selloutFlag == 1) {
            toaster.showMessage(getString(R.string.addorder_error_empty));
            return;
        }

        // An item with sizes goes to the unit dialog. The chosen unit's data,
        // price and spec name are written into the item before it is passed on.
        if (item.multiSizeFlag != 0) {
            UnitSelectDialog dialog = new UnitSelectDialog(getActivity(), homeView.getSettings2());
            dialog.setItem(item.id, item.name, item.price)
                    .setListener(new UnitSelectDialog.UnitSelectListener() {
                        @Override
                        public void onSelected(OrderItemData data) {
                            // These writes change the shared menu object, so later taps of the
                            // same item start from the last chosen unit's values.
                            item.options = data;
                            item.price = MoneyFormat.formatAmount(String.valueOf(data.getPrice()));
                            item.specName = data.getSizeName();
                            homeView.getOrderManager().addItem(item);
                        }
                    });
            dialog.show();
            return;
        }

        // The value returned for spec "-1" serves as the count in the limit check below.
        Float count = homeView.getOrderManager().getItemPrice(item.id, "-1");
        // Applies only when counts may not go below zero and the server version is above 3.
        // Example: count 2 with currentSaleQty 2 gives 3 > 2, so the item is rejected.
        if (!config.isCountCanLessThanZero() && config.getServerVersion() > 3) {
            // Within that check, only items with status 5 are limited.
            if ((item.status == 5)) {
                if (CalcUtils.addAsFloat(count, 1) > item.currentSaleQty) {
                    toaster.showMessage("品项超过限制数量，不能点选");
                    return;
                }
            }
        }
        // A set meal (setMealFlag 1) hands off to the set-meal flow, keeping the item and view for
        // refreshPendingItem.
        if (1 == item.setMealFlag) {
            pendingItem = item;
            pendingView = view;
            homeView.startAddSetmeal(item);
        } else {
            // Plain items are added and then marked checked by id through the order manager.
            homeView.getOrderManager().addItem(item);
            homeView.getOrderManager().setItemChecked(item.id, true);
        }
    }

    /**
     * Left empty: this view reacts to checks through checkItem, not to item selection.
     */
    @Override
    public void selectItem(OrderItem item) {
    }

    @Override
    public void checkItem(String itemId, boolean checked) {
        // Redraws the whole grid for a single id change.
        checkedMap.put(itemId, checked);
        itemAdapter.notifyDataSetChanged();
    }

    @Override
    public void clearChecked() {
        checkedMap.clear();
        itemAdapter.notifyDataSetChanged();
    }


    /**
     * search and filterItems behave the same; both go through filterByKeyword.
     */
    public void search(String keyword) {
        filterByKeyword(keyword);
    }

    public void filterItems(String keyword) {
        filterByKeyword(keyword);
    }

    private void filterByKeyword(String keyword) {
        // A null or empty keyword blanks the grid instead of restoring the category list.
        if (TextUtils.isEmpty(keyword)) {
            currentItems = null;
            itemAdapter.setItems(currentItems);
            itemAdapter.notifyDataSetChanged();
        } else {
            currentItems = homeView.getOrderManager().searchItems(keyword);
            itemAdapter.setItems(currentItems);
            itemAdapter.notifyDataSetChanged();
        }
    }

    public void refreshPendingItem() {
        // Passes the item saved by the last set-meal tap; before any such tap it is null.
        homeView.getOrderManager().refreshItem(pendingItem);
    }

    /**
     * 用户设置的点菜方式
     *
     */
    public int getOrderMode() {
        // orderSort "1" gives mode 1 and any other value gives 0; the mode drives grouping and the
        // order type set in bindAdapters.
        return homeView.getSettings2().getOrderSort().equals("1") ? 1 : 0;
    }

    /**
     * Regroups the same menu under the current order mode and keeps the selected tab; it expects
     * selectedIndex to point at a tab.
     */
    public void refreshGroups() {
        // 重新排列新的菜单列表
        groupedItems = homeView.getOrderManager().groupItems(orderItems, getOrderMode());
        // 刷新菜品列表
        currentItems = groupedItems.get(selectedIndex);
        typeAdapter.setSelectedPosition(selectedIndex);
        itemAdapter.setItems(currentItems);
        itemAdapter.notifyDataSetChanged();
    }

    public void setSearching(boolean open) {
        // Opening stashes the category list and shows an empty grid until a keyword is searched;
        // closing restores the stash and shows the tabs again.
        if (open) {
            typeList.setVisibility(View.GONE);
            savedItems = currentItems;
            currentItems = null;
            itemAdapter.setItems(currentItems);
            itemAdapter.notifyDataSetChanged();
        } else {
            typeList.setVisibility(View.VISIBLE);
            currentItems = savedItems;
            savedItems = null;
            itemAdapter.setItems(currentItems);
            itemAdapter.notifyDataSetChanged();
        }
    }
}
