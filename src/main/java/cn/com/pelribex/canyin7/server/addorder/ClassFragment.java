/*
 * Shows the add-order menu as two linked lists: categories on the left and a sectioned goods list
 * on the right, both built from the AddOrderData owned by the host activity. The host must
 * implement AddOrderCallback, because onCreateView casts it and takes its order manager. Choosing
 * a category jumps the goods list, and scrolling the goods list moves the highlighted category,
 * with selectedIndex tracking the checked entry. Goods taps are forwarded unchanged to the host's
 * callbacks, and the host calls refreshOrder and refreshGoods to reload and redraw the rows.
 */
package cn.com.pelribex.canyin7.server.addorder;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.pelribex.canyin7.BaseFragment;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.addorder.adapter.CategoryAdapter;
import cn.com.pelribex.canyin7.server.addorder.adapter.OrderItemListener;
import cn.com.pelribex.canyin7.server.addorder.adapter.RightListAdapter;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItem;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemTag;
import cn.com.pelribex.canyin7.views.pinnedheaderlistview.PinnedHeaderListView;

import java.util.List;

/**
 * 加单菜品列表及类目列表
 *
 */
public class ClassFragment extends BaseFragment {

    private AddOrderCallback activityListener;
    private AddOrderData orderManager;

    /**
     * rootview
     */
    private View rootView;

    private ListView classListView;

    private PinnedHeaderListView goodsListView;

    /*
     * 左侧类目菜单
     */
    private List<OrderItemTag> classList;

    /*
     * 右侧商品列表Adapter
     */
    private RightListAdapter goodsAdapter;
    /*
     * 左侧类目菜单Adapter
     */
    private CategoryAdapter classAdapter;

    /**
     * Index of the category whose checked flag is true; both listeners clear the old entry before
     * setting the new one.
     */
    private int selectedIndex = 0;

    public static ClassFragment newInstance(boolean isMergeOrder) {
        ClassFragment fragment = new ClassFragment();
        Bundle args = new Bundle();
        args.putBoolean("merge", isMergeOrder);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * show view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, but the listeners, adapters and loaded data are
        // rebuilt on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_addorder_class, null);
        }
        activityListener = (AddOrderCallback) getActivity();
        orderManager = activityListener.getOrderManager();
        bindSectionListener();
        initAdapters();
        return rootView;
    }

    private void bindSectionListener() {
        classListView = (ListView) rootView.findViewById(R.id.lv_left_class);
        goodsListView = (PinnedHeaderListView) rootView.findViewById(R.id.lv_right_class);
        goodsListView.setmSectionChangedListener(new PinnedHeaderListView.b_2() {
            @Override
            public void a(int position) {
                Log.d("ClassFragment", "position:" + position);
                //重置选中状态
                orderManager.getCategories().get(selectedIndex).checked = false;
                //设置选中状态
                orderManager.getCategories().get(position).checked = true;
                int count = 0;
                // 向上滚动时多露出前几项，向下滚动时多露出后几项
                if (position < selectedIndex) {
                    count = position - 4;
                    if (count < 0)
                        count = 0;
                } else {
                    count = position + 5;
                    if (count > classList.size() - 1)
                        count = classList.size() - 1;
                }
                classAdapter.notifyDataSetChanged();
                final int scrollPosition = count;
                // Posted, so the scroll runs on a later turn of the message queue, after the data
                // change notice above.
                classListView.post(new Runnable() {
                    @Override
                    public void run() {
                        classListView.smoothScrollToPosition(scrollPosition);
                    }
                });
                ClassFragment.this.selectedIndex = position;
            }
        });
    }

    private void initAdapters() {
        // Categories and per-category items are loaded here, before either adapter is built from
        // them.
        orderManager.loadCategories();
        orderManager.loadItemsByCategory();
        classList = orderManager.getCategories();
        // left
        classAdapter = new CategoryAdapter(getActivity(), classList, new CategoryAdapter.CategorySelectListener() {
            @Override
            public int getSubCount(int index) {
                return goodsAdapter.getChildCount(index);
            }

            @Override
            public void onSelectPosition(int position) {
                goodsListView.setSelection(position);
            }

            @Override
            public void onSelectCategory(int index) {
                // Choosing the current category again skips the flag swap but still redraws.
                if (selectedIndex != index) {
                    orderManager.getCategories().get(selectedIndex).checked = false;
                    orderManager.getCategories().get(index).checked = true;
                    selectedIndex = index;
                }
                classAdapter.notifyDataSetChanged();
            }
        });
        classListView.setAdapter(classAdapter);
        // right
        goodsAdapter = new RightListAdapter(getActivity(), orderManager, getArguments().getBoolean("merge", false),
                goodsListener, classList, orderManager.getItemsByCategory());
        goodsListView.setAdapter(goodsAdapter);
        // Lets the host recompute its price and quantity labels once the lists exist.
        notifyLoaded();
    }

    private OrderItemListener goodsListener = new OrderItemListener() {

        @Override
        public void onAddFirst(OrderItem item) {
            activityListener.onItemTapped(item, true);
        }

        @Override
        public void onPlus(OrderItem item) {
            activityListener.onItemTapped(item, false);
        }

        @Override
        public void onMinus(OrderItem item) {
            activityListener.onItemRemoved(item);
        }

        @Override
        public void onSelectSize(OrderItem item) {
            activityListener.onItemSpecRequested(item);
        }
    };
    private void notifyLoaded() {
        activityListener.onRefresh();
    }

    /**
     * Only reloads the data; refreshGoods must follow to show it, as the host's
     * applyServerResponse does.
     */
    public void refreshOrder() {
        orderManager.loadItemsByCategory();
    }
    public void refreshGoods() {
        goodsAdapter.setRows(orderManager.getItemsByCategory());
        goodsAdapter.notifyDataSetChanged();
    }

}
