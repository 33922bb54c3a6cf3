/*
 * Quick-search screen over the host's AddOrderData. On creation it loads all items, runs an empty
 * search and binds a RightListAdapter to the search headers and result groups; typing non-empty
 * text reruns searchItems and redraws the list. Item actions clear the search text and forward the
 * item to the hosting activity, which must implement AddOrderCallback because setupSearch casts
 * getActivity to it. Input comes from KeyboardHelper when the session asks for the numeric
 * keyboard, otherwise from the system input method.
 */
package cn.com.pelribex.canyin7.xiaomai.home;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.pelribex.canyin7.BaseFragment;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.addorder.AddOrderActivity;
import cn.com.pelribex.canyin7.server.addorder.AddOrderCallback;
import cn.com.pelribex.canyin7.server.addorder.AddOrderData;
import cn.com.pelribex.canyin7.server.addorder.adapter.OrderItemListener;
import cn.com.pelribex.canyin7.server.addorder.adapter.RightListAdapter;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItem;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemTag;
import cn.com.pelribex.canyin7.views.pinnedheaderlistview.PinnedHeaderListView;

import com.d.a.a.a.KeyboardConfig;
import com.keyboard.lib.core.helper.KeyboardHelper;

import java.util.ArrayList;

//快速搜索fragment
public class XSearchFragment extends BaseFragment {

    private View rootView;
    /**
     * The hosting activity, cast in setupSearch; an activity that does not implement
     * AddOrderCallback makes that cast throw ClassCastException.
     */
    private AddOrderCallback host;
    private AddOrderData orderManager;
    private PinnedHeaderListView resultList;
    private RightListAdapter resultAdapter;
    private EditText searchInput;
    private LinearLayout searchDelete;
    private ImageView actionbar_menu;
    /**
     * Non-null only with the numeric keyboard; focusSearchInput and onHiddenChanged branch on it.
     */
    private KeyboardHelper keyboardHelper;
    private KeyboardConfig params;
    ArrayList<OrderItemTag> items = new ArrayList<OrderItemTag>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quick_search, null);
        // Views are looked up before setupSearch, which attaches listeners and the adapter to
        // them.
        findViews();
        setupSearch();
        return rootView;
    }

    private void setupSearch() {
        this.host = (AddOrderCallback) getActivity();
        orderManager = host.getOrderManager();

        items.add(new OrderItemTag(false, "", ""));

        // Loading and an empty search fill the headers and groups that the adapter is built from.
        orderManager.loadAllItems();
        orderManager.searchItems("");

        resultAdapter = new RightListAdapter(context, orderManager,
                activity instanceof AddOrderActivity || app.isAddOrderMerge(), listener,
                orderManager.getSearchHeaders(),
                orderManager.getSearchResultGroups());
        resultList.setAdapter(resultAdapter);


        // Same custom keyboard settings as the home screen: layout 0 (number pad), input type 0,
        // 4 candidates, at most 10 characters, typed into the search box itself.
        params = new KeyboardConfig() {
            @Override
            public int getLayout() {
                return 0;
            }

            @Override
            public int getInputType() {
                return 0;
            }

            @Override
            public int getCandidateCount() {
                return 4;
            }

            @Override
            public int getMaxLength() {
                return 10;
            }

            @Override
            public boolean isEditable() {
                return true;
            }
        };
        if (app.isNumKeyBoard()) {
            keyboardHelper = new KeyboardHelper(getActivity());
            keyboardHelper.setKeyboardLayouts(
                    new int[]{R.xml.kbd_number, R.xml.kbd_qwerty});
            keyboardHelper.attach(searchInput, params);
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInputFromInputMethod(searchInput.getWindowToken(), 0);
        }


        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                String searchText = searchInput.getText().toString();
                // Empty text does not search again, so clearing the box leaves the previous
                // results on screen.
                if (!TextUtils.isEmpty(searchText)) {
                    orderManager.searchItems(searchText);
                    resultAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除文本
                searchInput.setText("");
            }
        });

        // Gaining focus clears any text in the box.
        searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("SearchFragment", "arg0:" + v + "    " + hasFocus);
                if (hasFocus) {
                    searchInput.setText("");
                }
            }
        });

        // Posted so the keyboard request runs once the input is attached to a window.
        searchInput.post(new Runnable() {
            @Override
            public void run() {
                focusSearchInput();

            }
        });
        actionbar_menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }


    private void focusSearchInput() {
        if (keyboardHelper != null) {
            keyboardHelper.requestKeyboard(searchInput);
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The system branch toggles the input method and then moves focus to the box.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            searchInput.requestFocus();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding also hides the custom keyboard; the system input method is hidden on every
        // change, shown or hidden.
        if (hidden) {
            if (keyboardHelper != null) keyboardHelper.hideKeyboard();
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        super.onHiddenChanged(hidden);
    }


    /**
     * True only when a custom keyboard exists and its hideKeyboard returns true.
     */
    public boolean hideKeyboardIfShowing() {
        return keyboardHelper != null && keyboardHelper.hideKeyboard();
    }

    private void clearSearchText() {
        searchInput.setText("");
    }

    /**
     * Reloads and reruns the current text but does not redraw the list; notifyAdapterChanged must
     * follow for the results to show.
     */
    public void refreshSearch() {
        orderManager.loadAllItems();
        orderManager.searchItems(searchInput.getText().toString());
    }

    public void notifyAdapterChanged() {
        // Only the rows are replaced; the headers passed at construction stay as they were.
        resultAdapter.setRows(orderManager.getSearchResultGroups());
        resultAdapter.notifyDataSetChanged();
    }

    private void findViews() {
        actionbar_menu = (ImageView) rootView.findViewById(R.id.actionbar_menu);
        searchInput = (EditText) rootView.findViewById(R.id.actionbar_search_input);
        // The delete target is the whole search group layout, so a tap anywhere in it clears the
        // text.
        searchDelete = (LinearLayout) rootView.findViewById(R.id.actionbar_search_group);


        resultList = (PinnedHeaderListView) rootView.findViewById(R.id.lv_search);
    }


    /**
     * Every action clears the search text first, then forwards the item to the host. onItemTapped
     * gets true only for the first add.
     */
    private OrderItemListener listener = new OrderItemListener() {
        @Override
        public void onMinus(OrderItem item) {
            clearSearchText();
            host.onItemRemoved(item);
        }

        @Override
        public void onPlus(OrderItem item) {
            clearSearchText();
            host.onItemTapped(item, false);
        }

        @Override
        public void onAddFirst(OrderItem item) {
            clearSearchText();
            host.onItemTapped(item, true);
        }

        @Override
        public void onSelectSize(OrderItem item) {
            clearSearchText();
            host.onItemSpecRequested(item);
        }
    };
}
