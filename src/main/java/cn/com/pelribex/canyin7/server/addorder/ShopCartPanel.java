/*
 * Drives a shopping-cart overlay inside a given container. The constructor finds the overlay group
 * and routes its clear, full-mark and background clicks to this object. show() pulls the current
 * items from the OrderItemListView callback and binds them to a ShopCartAdapter that is created on
 * the first show only. Each row listener hands its change to the callback and then calls
 * refresh(), so the list re-reads the callback's items. enableRequest() and setSplitEnabled() must
 * be called before the first show(), because the adapter is configured once, and the hosting
 * activity must forward onActivityResult so a finished request screen can refresh and submit.
 */
package cn.com.pelribex.canyin7.server.addorder;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;

import com.stats.agent.StatisticsAgent;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;
import cn.com.pelribex.canyin7.server.addorder.adapter.ShopCartAdapter;
import cn.com.pelribex.canyin7.server.method.RequestActivity;
import cn.com.pelribex.canyin7.utils.InputDialog;
import cn.com.pelribex.canyin7.utils.QuantityDialog;

import java.util.List;

/**
 * 封装了购物车浮层的展现和其他控制逻辑
 */
public class ShopCartPanel implements OnClickListener {

	/**
	 * Request code for the request screen started by requestListener; onActivityResult compares
	 * against it to recognise that screen's result.
	 */
	private final int requestCode = 1011;
	private ViewGroup container;// 购物车浮层
	/**
	 * Last list returned by callback.getItems(); it is null until the first show(), and the clear
	 * buttons empty it in place.
	 */
	private List<Mob_My_OrderList_ItemList> items;
	private ListView listView;
	private InputDialog numberDialog;
	private ShopCartAdapter adapter;//适配器
	private boolean splitEnabled;// 是否允许拆分菜品
	/**
	 * Read only when show() first builds the adapter, so changing it after that has no effect on
	 * the rows.
	 */
	private boolean requestEnabled;
	/**
	 * Lets hide() act only when the panel is open and report whether it did anything.
	 */
	private boolean shown;
	private OrderItemListView callback;
	
	/**
	 * 初始化各个组件状态
	 * 
	 * @param container
	 */
	public ShopCartPanel(ViewGroup container,OrderItemListView callback) {
		this.callback = callback;
		numberDialog = new InputDialog(container.getContext());
		
		/** 从container中findView(refid shopcart_group) */
		this.container = (ViewGroup) container.findViewById(R.id.shopcart_group);
		// The clear and full-mark buttons are looked up inside the overlay group, while the list
		// view below is found through the outer container.
		this.container.findViewById(R.id.shopcart_clear).setOnClickListener(this);
		this.container.findViewById(R.id.shopcart_clear_bottom).setOnClickListener(this);
		this.container.findViewById(R.id.shopcart_fullmark).setOnClickListener(this);
		/** ListView */
		listView = (ListView) container.findViewById(R.id.shopcart_list);
		/** 给Container设置点击监听函数，点击隐藏容器 */
		this.container.setOnClickListener(this);
	}

	/**
	 * Shows the bottom bar and hides the top clear button; both clear buttons lead to the same
	 * branch in onClick.
	 */
	public void showBottomBar() {
		this.container.findViewById(R.id.shopcart_bottombar).setVisibility(View.VISIBLE);
		this.container.findViewById(R.id.shopcart_clear).setVisibility(View.GONE);
	}

	/**
	 * Takes effect only if called before the first show().
	 */
	public void enableRequest() {
		requestEnabled = true;
	}

	/** 返回当前购物车栏是否展开 */
	public boolean isShown() {
		return shown;
	}

	/**
	 * 显示购物车
	 */
	public void show() {
		shown = true;
		items = callback.getItems();
		// The adapter is built once, and its request and split listeners are chosen from the flags
		// at that moment; later shows only swap in the fresh item list.
		if (adapter == null) {
			adapter = new ShopCartAdapter();
			adapter.setMakeMethodEnabled(requestEnabled);
			adapter.setItems(items);
			adapter.setPlusListener(addListener);
			adapter.setSubListener(subListener);
			adapter.setItemClickListener(editCountListener); 
			if (requestEnabled)
				adapter.setRequestListener(requestListener);
			if (splitEnabled)
				adapter.setGroupClickListener(splitListener);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
		container.setVisibility(View.VISIBLE);
		// Fades the panel in over 200 ms.
		container.startAnimation(createShowAnimation());
	}

	/**
	 * 隐藏购物车
	 * 
	 * @return
	 */
	public boolean hide() {
		// Returns true only when an open panel was actually closed, and false when it was already
		// hidden.
		if (shown) {
			shown = false;
			container.startAnimation(createHideAnimation());
			container.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * 刷新数据
	 */
	private void refresh() {
		// Requires show() to have run at least once, because the adapter is created there.
		items = callback.getItems();
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	View.OnClickListener addListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			StatisticsAgent.onEvent(container.getContext(), "shopcart_add");
			// Each row button carries its item as the view tag, and all the row listeners rely on
			// that.
			Mob_My_OrderList_ItemList tag = (Mob_My_OrderList_ItemList) v.getTag();
			callback.addItem(tag);
			refresh();
		}
	};

	View.OnClickListener subListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			StatisticsAgent.onEvent(container.getContext(), "shopcart_sub");
			Mob_My_OrderList_ItemList tag = (Mob_My_OrderList_ItemList) v.getTag();
			callback.removeItem(tag);
			refresh();
		}
	};

	View.OnClickListener editCountListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			StatisticsAgent.onEvent(container.getContext(), "shopcart_edit_count");
			final Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) v.getTag();
			
			// Items with SetMealFlg 2 get no quantity dialog; a click on them is only logged.
			if (item.getSetMealFlg() != 2) {
				numberDialog.setup("请输入品项数量", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
												new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						/** 判断输入是否合法 **/
						String content = numberDialog.getContent();
						float value;
						try {
							// Empty or non-numeric input counts as 0, and only values above 0 are
							// accepted. For example, "abc" or "0" leaves the dialog open, while
							// "2.5" closes it and passes the old quantity and 2.5 to
							// addItemWithAmount.
							value = TextUtils.isEmpty(content) ? 0f : Float.valueOf(content);
						} catch (NumberFormatException e) {
							value = 0f;
						}
						if (value > 0f) {
							numberDialog.dismiss();
							callback.addItemWithAmount(item, Double.valueOf(item.getQty()), Double.parseDouble(numberDialog.getContent()));
							refresh();
						}
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						numberDialog.dismiss();
					}
				}, item.getQty());
			}
		}
	};

	View.OnClickListener requestListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			StatisticsAgent.onEvent(container.getContext(), "shopcart_request");
			Mob_My_OrderList_ItemList tag = (Mob_My_OrderList_ItemList) v.getTag();
			Intent intent = new Intent();
			Activity parent = (Activity) container.getContext();
			intent.setClass(parent, RequestActivity.class);
			intent.putExtra("ItemName", tag.getName());
			intent.putExtra("Type", "MyOrder");
			intent.putExtra("ItemID", tag.getItemID());
			intent.putExtra("SOLDID", tag.getSOLDID());
			intent.putExtra("SetMealFlg", tag.getSetMealFlg());
			intent.putExtra("count", tag.getQty());
			// The result returns through onActivityResult under requestCode 1011.
			parent.startActivityForResult(intent, requestCode);
			parent.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	/** 拆分事件回调，按数量拆分品项 **/
	View.OnClickListener splitListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 只能SetMealFlg=0的菜品进行拆分
			final Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) v.getTag();
			// Only items with SetMealFlg 0 can be split; any other value ignores the click.
			if ((item.getSetMealFlg() == 0)){
				QuantityDialog dialog = new QuantityDialog(container.getContext());
				
				double all = Double.parseDouble(item.getQty());//  获取数量
				String title = "";
				// Whole quantities are shown without decimals, so "3.0" gives a title ending in 3,
				// while "2.5" is shown as 2.5.
				if (all - (int) all == 0) {
					title = "拆分（当前数量" + (int) all + "）";
				} else {
					title = "拆分（当前数量" + all + "）";
				}
				
				dialog.setup(title, all, new QuantityDialog.QuantityListener() {

					@Override
					public void onConfirm(double number) {
						// Sends the remaining quantity and the split amount; for a quantity of 5
						// and a number of 2, that is 3 and 2.
						callback.updateQuantity(Integer.parseInt(item.getSOLDID()), 
								Double.parseDouble(item.getQty()) - number,
								number);
						refresh();
					}

					// Cancelling leaves the item unchanged.
					@Override
					public void onCancel() {

					}
				});
			}
		}
	};

	public Animation createHideAnimation() {
		Animation anim = new AlphaAnimation(1, 0);
		anim.setDuration(200);
		return anim;
	}

	public Animation createShowAnimation() {
		Animation anim = new AlphaAnimation(0, 1);
		anim.setDuration(200);
		return anim;
	}

	@Override
	public void onClick(View v) {
		// Handles the panel-level clicks registered in the constructor; tapping the overlay
		// background closes the panel.
		switch (v.getId()) {
		case R.id.shopcart_group:
			hide();
			break;
		case R.id.shopcart_clear:
		case R.id.shopcart_clear_bottom:
			StatisticsAgent.onEvent(container.getContext(), "shopcart_clear");
			// items is still null if the panel was never shown.
			if (items != null) {
				items.clear();
			}
			adapter.notifyDataSetChanged();
			callback.clear();
			break;
		case R.id.shopcart_fullmark:
			// 整单标记
			StatisticsAgent.onEvent(container.getContext(), "shopcart_fullmark");
			// Whole-order marking only asks the callback to refresh.
			callback.refresh();
			break;
		default:
			break;
		}

	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the request screen refreshes the list and submits through the
		// callback; any other result returns false so the caller can handle it.
		if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
			refresh();
			callback.submit();
			return true;
		}
		return false;
	}

	/**
	 * Must be set before the first show() to attach the split listener.
	 */
	public void setSplitEnabled(boolean enabled) {
		splitEnabled = enabled;
	}
}
