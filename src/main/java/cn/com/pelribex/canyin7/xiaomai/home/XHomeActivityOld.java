/*
 * Runs the ordering home screen: a type fragment for browsing items, a search action bar, a cart
 * panel and a plate dialog, all backed by one AddorderPresenter that holds the order. On server
 * version 4 and above, each resume loads the order XML through ServiceClient into the presenter
 * and redraws the fragment's groups. Submitting goes from the dialog confirm to submitOrder, then
 * through the onSubmitSucceeded and onSettleSucceeded callbacks into the settlement screen; a
 * RESULT_OK from that screen clears the order. Cart edits come back through OrderActionListener,
 * which checks sale limits, updates the presenter line and recomputes the totals from the shared
 * orderItems list.
 */
package cn.com.pelribex.canyin7.xiaomai.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.OrderParams;
import cn.com.pelribex.canyin7.server.FullMarkActivity;
import cn.com.pelribex.canyin7.server.addorder.OrderItemListView;
import cn.com.pelribex.canyin7.server.addorder.ShopCartPanel;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItem;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemData;
import cn.com.pelribex.canyin7.server.pay.SettlementActivity;
import cn.com.pelribex.canyin7.server.setmeal.AddOrderSetmeal;
import cn.com.pelribex.canyin7.server.table.BaseHomeSlidingActivity;
import cn.com.pelribex.canyin7.utils.CalcUtils;
import cn.com.pelribex.canyin7.utils.PriceText;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.views.DensityUtils;
import cn.com.pelribex.canyin7.xiaomai.home.presenter.AddorderPresenter;
import cn.com.pelribex.canyin7.xiaomai.home.view.OrderActionView;
import cn.com.pelribex.canyin7.xiaomai.home.view.SignPlateDialogFragment;
import cn.com.pelribex.canyin7.xiaomai.home.view.SignPlateListener;
import cn.com.pelribex.canyin7.xiaomai.home.view.TypeFragment;

import com.d.a.a.a.KeyboardConfig;
import com.keyboard.lib.core.helper.KeyboardHelper;
import com.stats.agent.StatisticsAgent;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Acts as HomeView and OrderActionView for the presenter and fragments, and as the click handler
 * for every action-bar and bottom-bar button wired in setListeners.
 */
public class XHomeActivityOld extends BaseHomeSlidingActivity implements OnClickListener,HomeView,OrderActionView{
	private EditText searchInput;
	private ImageView searchDelete;
	private ImageView menu;
	private TextView price;
	private ViewGroup main_group;
	private ViewGroup bottombar;
	private TextView point;
	/**
	 * Cart lines as last read from presenter.getOrderItemList in onRefresh; null until the first
	 * onRefresh, and shortened in place by removeOrderItem.
	 */
	private List<Mob_My_OrderList_ItemList> orderItems;
	private ViewGroup ll_addorderType;
	private TypeFragment typeFragment;

	/**
	 * Plate from the last confirmed dialog, read by onSettleSucceeded when the settlement screen
	 * opens.
	 */
	private String signPlate;
	/**
	 * Sent to the settlement screen as key_type_flag.
	 */
	private String typeFlag;
	private View fake;
	private ImageView refresh;
	/**
	 * Created only when the session asks for the numeric keyboard and null otherwise, so
	 * closeKeyboard checks it first.
	 */
	private KeyboardHelper keyboardHelper;
	private KeyboardConfig params;
	/**
	 * Created on the first cart tap; until then it is null, which closeShopCart and
	 * onActivityResult check.
	 */
	private ShopCartPanel mCartPanel;
	private AddorderPresenter presenter;
	private SignPlateDialogFragment signPlateDialog;
	/**
	 * The three request codes are told apart in onActivityResult.
	 */
	private final int REQUEST_REMARK = 100;// 备注
	private final int REQUEST_ADD_SETMEAL = 101;// 添加套餐
	private final int REQUEST_SETTLEMENT = 102;// 结账
	/**
	 * Order remark passed to buildOrderXml; set from the remark screen's result and reset to empty
	 * by clear and by a successful settlement.
	 */
	private String remark = "";
	/**
	 * Decides whether the menu button and a back press leave search mode instead of toggling the
	 * sliding menu.
	 */
	private boolean searchModeOn;
	/**
	 * Set after a set meal is added so that the resume that follows the set-meal screen does not
	 * reload the order.
	 */
	private boolean skipNextRefresh = false;

	@Override
	public void setupContent(Bundle savedInstanceState) {
		StatisticsAgent.onEvent(this, "xhome_oncreate");
		setContentView(R.layout.activity_xiaomai_home);
		presenter=new AddorderPresenter(this, appSession);
		presenter.setOrderView(this);// 设置回调
		// Order matters: views are looked up here, setupViews then uses ll_addorderType,
		// searchInput and refresh, and setListeners sets listeners on them.
		bindViews();
		setupViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setupViews() {

		// Posted so it runs after layout, when getLocationOnScreen returns real coordinates; with
		// the type area's top at 200 px and an action bar height of 96 px, setTouchTopMargin2 gets
		// 296.
		ll_addorderType.post(new Runnable() {

			@Override
			public void run() {
				int[] location = new int[2];
				ll_addorderType.getLocationOnScreen(location);
				int y = location[1] + getResources().getDimensionPixelSize(R.dimen.actionbar_height);
				setTouchTopMargin2(y);
			}

		});

		// Custom keyboard settings: no offset, key spacing 4, key text size 10, key preview on; layout 0
		// (number pad), input type 0, 4 candidates, at most 10 characters, typed into the search box.
		params = new KeyboardConfig() {
			public int getOffsetY() {
				return 0;
			}

			public int getOffsetX() {
				return 0;
			}

			public int getKeySpacing() {
				return 4;
			}

			public int getKeyTextSize() {
				return 10;
			}

			public boolean isShowPreview() {
				return true;
			}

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
		// With the numeric keyboard, KeyboardHelper owns input for the search box with number and
		// QWERTY layouts; otherwise the system input method is used.
		if (appSession.isNumKeyBoard()) {
			keyboardHelper = new KeyboardHelper(this);
			keyboardHelper.setKeyboardLayouts(
					new int[] { R.xml.kbd_number, R.xml.kbd_qwerty });
			keyboardHelper.attach(searchInput, params);
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInputFromInputMethod(searchInput.getWindowToken(), 0);
		}
		// Servers below version 4 get no refresh button, matching onResume, which reloads only for
		// versions above 3.
		if (appSession.getServerVersion() < 4) {
			refresh.setVisibility(View.INVISIBLE);
			refresh.setClickable(false);
		}
	}

	private void bindViews() {
		searchInput=(EditText) this.findViewById(R.id.actionbar_search_input);
		searchDelete = (ImageView) this.findViewById(R.id.actionbar_search_delete);
		bottombar = (ViewGroup)this.findViewById(R.id.add_order_bottombar);
		main_group = (ViewGroup) this.findViewById(R.id.main_group);
		price = (TextView) this.findViewById(R.id.add_order_price);
		point = (TextView) this.findViewById(R.id.add_order_point);
		ll_addorderType = (ViewGroup) this.findViewById(R.id.addorder_fragment_type);
		menu = (ImageView) this.findViewById(R.id.actionbar_menu);
		refresh = (ImageView) this.findViewById(R.id.actionbar_refresh);
		fake = findViewById(R.id.actionbar_search_fake);
		// The fragment is created here so that typeFragment exists before setListeners' text
		// watcher and the click handlers call into it.
		initTypeFragment();
	}

	private void setListeners() {
		menu.setOnClickListener(this);
		refresh.setOnClickListener(this);
		findViewById(R.id.actionbar_search_btn).setOnClickListener(this);
		findViewById(R.id.add_order_shopcart_event).setOnClickListener(this);
		findViewById(R.id.add_order_submit).setOnClickListener(this);
		searchDelete.setOnClickListener(this);
		// Each text change shows the delete button only for non-empty text and passes the text to
		// typeFragment.search.
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s.toString())) {
					searchDelete.setVisibility(View.GONE);
				} else {
					searchDelete.setVisibility(View.VISIBLE);
				}
				typeFragment.search(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The fake view stands over the search box in normal mode; tapping it enters search mode.
		fake.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSearchMode(true);
			}

		});
	}

	private void initTypeFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		typeFragment = new TypeFragment();
		ft.add(R.id.addorder_fragment_type, typeFragment,
				"TypeFragment");
		// commit schedules the add, so the fragment's own views are created later than this call.
		ft.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// For server version 4 and above, the order is reloaded on every resume unless
		// skipNextRefresh is set.
		if (appSession.getServerVersion() > 3) {
			if(!skipNextRefresh){
				loadOrderData();
			}
			// The flag is cleared on every such resume, so it suppresses exactly one reload.
			skipNextRefresh = false;
		}
	}

	/**
	 * 加载远程数据
	 */
	private void loadOrderData() {
		OrderParams params = new OrderParams();
		// The request is sent with default OrderParams; the reply comes back through the listener
		// below.
		ServiceClient client = new ServiceClient(params, appSession, handler);
		client.sendRequest(this,new ServiceClient.ResponseListener() {

			@Override
			public void onSuccess(Element Entry) {
				handleOrderResponse(Entry);
			}

			@Override
			public void onError(boolean retry, Element Entry, IOException ex) {
				// Only the retry == false branch shows the server's Msg text to the user.
				if (retry == false) {
					// Shows the text of the first Msg element in the error reply.
					messageToaster.showMessage(Entry
							.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

	/**
	 * 解析远程数据
	 */
	private void handleOrderResponse(Element entry) {
		// The presenter parses the XML first so that refreshGroups draws from the new order.
		presenter.loadOrderFromXml(entry);
		typeFragment.refreshGroups();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_menu:// 返回
			// In search mode the menu button, shown as a back arrow, leaves search instead of
			// opening the menu.
			if (searchModeOn) {
				setSearchMode(false);
			} else {
				slidingMenu.toggle();
			}
			break;
		case R.id.actionbar_refresh:
			StatisticsAgent.onEvent(this, "xhome_refresh");
			loadOrderData();
			break;
		case R.id.actionbar_search_btn:// 搜索
			// The search button runs filterItems on the current text, while typing runs search on
			// each change.
			typeFragment.filterItems(searchInput.getText().toString());
			break;
		case R.id.actionbar_search_delete:
			//清除文本
			searchInput.setText("");
			break;
		case R.id.add_order_shopcart_event:// 显示购物车
			StatisticsAgent.onEvent(this, "xhome_shopcart");
			if (mCartPanel == null) {//第一次未初始化的时候初始化购物车
				// The panel reports cart edits back through OrderActionListener.
				mCartPanel = new ShopCartPanel((ViewGroup)this.findViewById(R.id.shopcart_container), new OrderActionListener());
				mCartPanel.showBottomBar();
				mCartPanel.enableRequest();

			}
			// Each tap flips the panel between shown and hidden.
			if (mCartPanel.isShown()) {
				mCartPanel.hide();
			} else {
				mCartPanel.show();
			}
			break;
		case R.id.add_order_submit:
			StatisticsAgent.onEvent(this, "xhome_submit");
			// A tap that RepeatCallGuard flags as repeated (argument 200L) stops here before the
			// dialog is touched.
			if(RepeatCallGuard.isRepeatedCallB(200L)){
				return;
			}
			// The dialog and its listener are created once and reused. The confirmed plate is kept
			// for openSettlement, typeFlag is "1" for in-shop and "2" otherwise, and isMember is
			// sent as "1" or "0".
			if (signPlateDialog == null) {
				signPlateDialog = new SignPlateDialogFragment();
				signPlateDialog.setListener(new SignPlateListener(){
					@Override
					public void onSignPlateConfirmed(String plate, int seats,boolean isMember, boolean isShop) {
						signPlate = plate;
						typeFlag = isShop ? "1" : "2";
						String xml = presenter.buildOrderXml(XHomeActivityOld.this,
								XHomeActivityOld.this.appSession, remark, isMember ? "1" : "0", String.valueOf(seats));
						presenter.submitOrder(XHomeActivityOld.this, xml);
					}
				});
			}
			if (!signPlateDialog.isAdded()) {
				//没有显示的时候才显示，防止连续弹出
				signPlateDialog.show(getSupportFragmentManager(),"SignPlateDialogFragment");
			}
			break;

		}
	}

	/**
	 * Switches the action bar between search and normal mode. The refresh visibility rule here
	 * matches the one in setupViews.
	 */
	private void setSearchMode(boolean on) {
		searchModeOn = on;
		if (on) {
			menu.setImageResource(R.drawable.ic_back);

			// Search mode hides the refresh button and the fake view, sets a 17 dp right margin on
			// the search group and focuses the input.
			refresh.setVisibility(View.GONE);
			fake.setVisibility(View.GONE);
			// The layout params are changed and then set back on the view so the new margin is
			// applied.
			MarginLayoutParams params = (MarginLayoutParams) findViewById(
					R.id.actionbar_search_group).getLayoutParams();
			params.rightMargin = DensityUtils.dpToPx(this, 17.0F);
			findViewById(R.id.actionbar_search_group).setLayoutParams(params);
			typeFragment.setSearching(true);
			searchInput.requestFocus();
			// The keyboard shown matches the one chosen in setupViews; keyboardHelper is non-null
			// on this branch.
			if (appSession.isNumKeyBoard()) {
				keyboardHelper.requestKeyboard(searchInput);
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchInput, 0);
			}
		} else {
			menu.setImageResource(R.drawable.ic_menu);
			if (appSession.getServerVersion() < 4) {
				refresh.setVisibility(View.INVISIBLE);
				refresh.setClickable(false);
			} else {
				refresh.setVisibility(View.VISIBLE);
				refresh.setClickable(true);
			}
			fake.setVisibility(View.VISIBLE);
			// Clearing the text fires the watcher, which hides the delete button and passes an
			// empty search to typeFragment.
			searchInput.setText("");
			MarginLayoutParams params = (MarginLayoutParams) findViewById(
					R.id.actionbar_search_group).getLayoutParams();
			params.rightMargin = DensityUtils.dpToPx(this, 0.0F);
			findViewById(R.id.actionbar_search_group).setLayoutParams(params);
			typeFragment.setSearching(false);
			if (appSession.isNumKeyBoard()) {
				keyboardHelper.hideKeyboard();
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			}
		}
	}

	@Override
	protected void onBeforeExit() {
		// Empties the presenter's order before the activity exits.
		presenter.clearOrder();// 清空购物车
	}

	/** 跳转到结账页面 添加餐桌号 **/
	private void openSettlement(String signPlate) {
		// The plate and typeFlag go to SettlementActivity; its result comes back under
		// REQUEST_SETTLEMENT.
		Intent intent = new Intent().setClass(XHomeActivityOld.this,SettlementActivity.class);
		intent.putExtra("key_sign_plate", signPlate);
		intent.putExtra("key_type_flag", typeFlag);
		startActivityForResult(intent, REQUEST_SETTLEMENT);
	}

	@Override
	public void onBackPressed() {
		// Back closes the custom keyboard first, then the cart panel, then search mode;
		// super.onBackPressed is not called, so back alone does not finish the activity.
		if (!closeKeyboard()) {
			if (closeShopCart()) {
				closeShopCart();
			} else if (searchModeOn) {
				setSearchMode(false);
			}
		}
	}

	private boolean closeKeyboard() {
		// True only when a helper exists and its hideKeyboard returns true.
		return keyboardHelper != null && keyboardHelper.hideKeyboard();
	}

	private boolean closeShopCart() {
		// Short-circuits: hide is called only when the panel exists and is shown.
		return mCartPanel != null && mCartPanel.isShown() && mCartPanel.hide();

	}

	@Override
	public AppSession getSettings2() {
		return appSession;
	}

	@Override
	public AddorderPresenter getOrderManager() {
		return presenter;
	}

	@Override
	public void showItemDialog(cn.com.pelribex.canyin7.xiaomai.home.model.OrderItem mOrderItem) {

		// The item argument is not read; the cart view is rebuilt from the presenter.
		onRefresh();

	}

	@Override
	public void showToast(String message) {
		messageToaster.showMessage(message);
	}

	@Override
	public void onSettleSucceeded() {//下单回调
		// Called once settlement succeeds and opens the settlement screen with the plate kept from
		// the dialog.
		openSettlement(signPlate);

	}

	@Override
	public void onSubmitSucceeded(String bsid, String ssid, String msg) {
		// Only bsid is used; it is passed to settleOrder.
		presenter.settleOrder(this, bsid);
	}

	@Override
	public void showPrompt(String msg) {
		messageToaster.showMessage(msg);
	}

	/**
	 * Set-meal lines (flag 1) rebuild the whole list from the presenter; other lines are removed
	 * from the local list and the marks are redrawn. The caller updates the totals.
	 */
	private void removeOrderItem(Mob_My_OrderList_ItemList mCurrentDish) {// 移除点菜
		presenter.deleteOrderLine(mCurrentDish);
		if (1 == mCurrentDish.getSetMealFlg()) {
			onRefresh();

		} else {
			orderItems.remove(mCurrentDish);
			refreshCart();
		}
	}

	@Override
	public void onRefresh() {
		// Takes a fresh list from the presenter, then recomputes the totals, then re-marks the
		// items in the cart.
		orderItems = presenter.getOrderItemList();
		updateTotals();
		refreshCart();
	}

	@Override
	public void startAddSetmeal(cn.com.pelribex.canyin7.xiaomai.home.model.OrderItem mOrderItem) {
		Intent intent = new Intent();
		// Opens the set-meal screen for one unit of the item, with SOLDID -1; the result returns
		// under REQUEST_ADD_SETMEAL.
		intent.putExtra("ItemID", mOrderItem.id);
		intent.putExtra("count", 1);

		intent.putExtra("SOLDID", -1);

		intent.putExtra("ItemName", mOrderItem.name);

		intent.setClass(this, AddOrderSetmeal.class);

		startActivityForResult(intent, REQUEST_ADD_SETMEAL);

		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 更新购物车
	 */
	private void refreshCart() {
		// Clears every selection mark, then marks each line whose set-meal flag is not 2; with
		// flags 0, 1 and 2, only the first two items are marked.
		presenter.clearItemSelection();
		for(int i=0;i<orderItems.size();i++){
			if(2!=orderItems.get(i).getSetMealFlg()){
				presenter.setItemChecked(orderItems.get(i).getItemID(), true);
			}
		}
	}

	/**
	 * 更新数字
	 */
	private void updateTotals() {
		// resetOrder runs before the totals are read so that point and price show the presenter's
		// recalculated quantity and amount.
		presenter.resetOrder();
		point.setText(presenter.getTotalQty());
		price.setText(PriceText.formatPriceString(presenter.getTotalAmount(), true));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The cart panel gets the result first; the activity's own request codes are handled only
		// when the panel returns false or does not exist.
		if (null!=this.mCartPanel && this.mCartPanel.onActivityResult(requestCode, resultCode, data)) {
			// 购物车已处理
		} else {
			closeKeyboard();
			if (requestCode == REQUEST_REMARK) {
				if (resultCode == RESULT_OK) {
					// The remark screen returns its text in the data extra.
					this.remark = data.getStringExtra("data");
				}

			} else if (requestCode == REQUEST_ADD_SETMEAL) {
				if (resultCode == RESULT_OK) {
					typeFragment.refreshPendingItem();
					skipNextRefresh = true;// the next onResume skips the reload
				}
			} else if (requestCode == REQUEST_SETTLEMENT) {
				if (resultCode == RESULT_OK) {
					// After a successful settlement the order and remark are cleared, the totals
					// and list are redrawn, and the cart panel is closed.
					presenter.clearOrder();// 清空购物车
					this.remark = "";
					onRefresh();
					typeFragment.refreshList();
					closeShopCart();
				}
			}
		}
	}


	//操作购物车的类
	private class OrderActionListener implements OrderItemListView {
		/**
		 * Receives the cart panel's callbacks; every change goes through the presenter and then
		 * updateTotals.
		 */
		@Override
		public List<Mob_My_OrderList_ItemList> getItems() {
			return orderItems;
		}

		@Override
		public void addItem(Mob_My_OrderList_ItemList mCartDish) {
			// Limit checks run only for server version 4+ when counts may not go below zero.
			// SizeID "-1" uses the item's status 5; sized items use the size detail's
			// saleLimitFlag 1.
			if (appSession.getServerVersion() >= 4 && !appSession.isCountCanLessThanZero()) {// 验证是否有库存，可否变价
				if (mCartDish.getSizeID().equals("-1")) {
					OrderItem orderItem = presenter
							.getItemSpec(mCartDish.getItemID());
					// 获得单品库存设置
					Float prices = presenter.getItemPrice(mCartDish.getItemID(),
							"-1");
					if (orderItem.status == 5) {
						// The getItemPrice value plus one must not exceed currentSaleQty. With currentSaleQty
						// 5, a value of 4 gives 5 and passes; a value of 5 gives 6 and is
						// rejected.
						if (CalcUtils.addAsFloat(prices,1) > orderItem.currentSaleQty) {
							messageToaster.showMessage("品项超过限制数量，不能点选");
							return;
						}
					}
				} else {
					OrderItemData dishData = presenter.getItemDetail(
							mCartDish.getItemID(), mCartDish.getSizeID());
					Float price = presenter.getItemPrice(mCartDish.getItemID(),
							mCartDish.getSizeID());

					if (dishData.getSaleLimitFlag() == 1) {
						if (CalcUtils.addAsFloat(price,1) > dishData.getCurrentSaleQty()) {
							messageToaster.showMessage("品项超过限制数量，不能点选");
							return;
						}
					}
				}
			}
			// The quantity is stored as text and parsed as a Double, so "2" becomes "3.0".
			mCartDish.setQty(String.valueOf(Double.valueOf(mCartDish.getQty()) + 1));
			presenter.updateOrderLine(mCartDish);// 加菜
			updateTotals();
		}

		@Override
		public void removeItem(Mob_My_OrderList_ItemList mCartDish) {

			// A quantity of "1.0" gives 0 and removes the line; "2.5" gives 1.5 and keeps it.
			Double count =  Double.valueOf(mCartDish.getQty()) - 1;
 			if (count <= 0) {
				removeOrderItem(mCartDish);
			} else {
				mCartDish.setQty(String.valueOf(count));
				presenter.updateOrderLine(mCartDish);// 添加菜
			}
			updateTotals();
		}

		@Override
		public void refresh() {

			// Opens the remark editor with the current remark; the edited text returns under
			// REQUEST_REMARK.
			Intent intent = new Intent(XHomeActivityOld.this,FullMarkActivity.class);
			intent.putExtra("data", remark);
			startActivityForResult(intent, REQUEST_REMARK);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);

		}

		@Override
		public void clear() {

			// Clears the order and the remark in both the activity and the presenter, then
			// rebuilds the cart view.
			presenter.clearOrder();
			remark = "";
			presenter.setRemark(remark);
			onRefresh();

		}

		@Override
		public void submit() {

			// Only recomputes the totals.
			updateTotals();

		}

		@Override
		public void updateQuantity(int position, double mUnitPrice, double qty) {

		}

		@Override
		public void addItemWithAmount(Mob_My_OrderList_ItemList mCartDish,
				double oldAmount, double newAmount) {
			if (appSession.getServerVersion() >= 4&& !appSession.isCountCanLessThanZero()) {// 验证是否有库存，可否变价
				if (mCartDish.getSizeID().equals("-1")) {
					OrderItem orderItem = presenter
							.getItemSpec(mCartDish.getItemID());
					// 获得单品库存设置
					Float prices = presenter.getItemPrice(mCartDish.getItemID(),
							"-1");
					// newAmount becomes the new quantity. num = (newAmount − oldAmount) + the getItemPrice value;
					// with oldAmount 2, newAmount 5 and a value of 3, num is 6 and must not exceed currentSaleQty.
					Float num = CalcUtils.addAsFloat(CalcUtils.subtractAsDouble(newAmount, oldAmount), prices);
					if (orderItem.status == 5) {
						if (num > orderItem.currentSaleQty) {
							messageToaster.showMessage("品项超过限制数量，不能点选");
							return;
						}
					}
				} else {
					OrderItemData dishData = presenter.getItemDetail(
							mCartDish.getItemID(), mCartDish.getSizeID());
					Float price = presenter.getItemPrice(mCartDish.getItemID(),
							mCartDish.getSizeID());
					// Sized items use the same formula as above, checked against the size detail
					// only when its saleLimitFlag is 1.
					Float num = CalcUtils.addAsFloat(CalcUtils.subtractAsDouble(newAmount, oldAmount), price);
					if (dishData.getSaleLimitFlag() == 1) {
						if (num > dishData.getCurrentSaleQty()) {
							messageToaster.showMessage("品项超过限制数量，不能点选");
							return;
						}
					}
				}
			}

			// The quantity is replaced with newAmount, not added to it.
			mCartDish.setQty(String.valueOf(newAmount));
			presenter.updateOrderLine(mCartDish);// 输入的清单内商品数量点菜
			updateTotals();
		}

	}
}
