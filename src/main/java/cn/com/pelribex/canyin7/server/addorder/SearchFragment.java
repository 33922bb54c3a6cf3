/*
 * Shows a searchable item list for adding dishes. It loads all items from AddOrderData, runs an
 * empty search to fill a pinned-header list, and re-runs the search as the user types. Add, plus,
 * minus and size actions in the list are forwarded to the hosting activity through
 * AddOrderCallback, and each action clears the search box. Typing goes through a custom
 * KeyboardHelper when the app is set to use the numeric keyboard, otherwise through the system
 * input method.
 */
package cn.com.pelribex.canyin7.server.addorder;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.com.pelribex.canyin7.BaseFragment;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.addorder.adapter.OrderItemListener;
import cn.com.pelribex.canyin7.server.addorder.adapter.RightListAdapter;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItem;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemTag;
import cn.com.pelribex.canyin7.views.pinnedheaderlistview.PinnedHeaderListView;

import java.util.ArrayList;

import com.d.a.a.a.KeyboardConfig;
import com.keyboard.lib.core.helper.KeyboardHelper;

@Deprecated
public class SearchFragment extends BaseFragment {
	private KeyboardConfig keyboardListener;
	private KeyboardHelper keyboardView;
	private EditText searchEditText;
	private View rootView;
	private PinnedHeaderListView resultList;
	private RightListAdapter resultAdapter;
	private AddOrderData dataSource;
	private RelativeLayout searchNameLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated only once, but initViews and setupSearch still run on every
		// onCreateView, so the adapter and listeners are rebuilt each time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_addorder_search, null);
		}
		// The hosting activity must implement AddOrderCallback or this cast throws.
		host = (AddOrderCallback) getActivity();
		dataSource = host.getOrderManager();
		initViews();
		setupSearch();
		return rootView;
	}
	private void initViews() {
		resultList = (PinnedHeaderListView) rootView.findViewById(R.id.lv_search);
		searchEditText = (EditText) rootView.findViewById(R.id.et_search_name);
		searchNameLayout = (RelativeLayout)rootView.findViewById(R.id.rl_search_name);
	}

	ArrayList<OrderItemTag> items = new ArrayList<OrderItemTag>();
	/**
	 * Every action clears the search text first. The resulting onTextChanged sees empty text and
	 * returns early, so the current results stay on screen while the host handles the item.
	 */
	private OrderItemListener itemListener = new OrderItemListener() {
		@Override
		public void onAddFirst(OrderItem item) {
			clearSearchText();
			host.onItemTapped(item, true);
		}

		@Override
		public void onPlus(OrderItem item) {
			clearSearchText();
			host.onItemTapped(item, false);
		}

		@Override
		public void onMinus(OrderItem item) {
			clearSearchText();
			host.onItemRemoved(item);
		}

		@Override
		public void onSelectSize(OrderItem item) {
			clearSearchText();
			host.onItemSpecRequested(item);
		}
	};
	private AddOrderCallback host;

	private void setupSearch() {
		items.add(new OrderItemTag(false, "", ""));
		dataSource.loadAllItems();
		// An empty search fills the initial list. The adapter receives the header and group
		// collections once, and later searches refresh it through notifyDataSetChanged.
		dataSource.searchItems("");
		resultAdapter = new RightListAdapter(getActivity(), dataSource, true, itemListener, dataSource.getSearchHeaders(),
				dataSource.getSearchResultGroups());
		resultList.setAdapter(resultAdapter);
		// Configures the custom keyboard to show four candidates and accept at most ten
		// characters.
		keyboardListener = new KeyboardConfig() {
			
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
		if (app.isNumKeyBoard()){

			keyboardView = new KeyboardHelper(getActivity());
			// The number layout is listed before the qwerty layout.
			keyboardView.setKeyboardLayouts(new int[] { R.xml.kbd_number, R.xml.kbd_qwerty});
			keyboardView.attach(searchEditText,keyboardListener);
		}else{
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInputFromInputMethod(  
					searchEditText.getWindowToken(), 0); 
		}

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = searchEditText.getText().toString();
				// Empty text does not trigger a search, so erasing the query leaves the previous
				// results showing rather than resetting the list.
				if (TextUtils.isEmpty(text))
					return;
				dataSource.searchItems(text);
				resultAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
		
		searchNameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEditText.performClick();
			}
		});

		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("SearchFragment", "arg0:"+v+"    "+hasFocus);
				// Gaining focus wipes the query, so each focus starts a new search. Because of the
				// early return on empty text, the list itself is not changed.
				if (hasFocus) {
					searchEditText.setText("");
				}
			}
		});
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// The custom keyboard is hidden only when the fragment is hidden. The system soft input is
		// hidden on every change, whether the fragment is being shown or hidden.
		if (hidden && keyboardView != null) {
			keyboardView.hideKeyboard();
		}
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(  
				searchEditText.getWindowToken(), 0); 
		super.onHiddenChanged(hidden);
	}
	
	private void clearSearchText() {
		searchEditText.setText("");
	}
}
