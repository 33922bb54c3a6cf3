/*
 * Shows the pay ways stored in the local TCB_PayWay table as a single-choice list. Once one is
 * chosen and confirmed, it sends a ZzmdRequest for the current table with that pay way and order
 * type "0". selectedCode is the shared selection state: the row listener writes it, the adapter
 * reads it on every rebind to decide which checkbox is checked, and the confirm handler will not
 * send while it is empty. The screen swaps between the list panel and a network panel holding
 * loading and error views. A successful request opens Mob_Pay_Online and closes this activity,
 * while a failure either repeats once or shows an error message.
 */
package cn.com.pelribex.canyin7.server;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.ZzmdRequest;
import cn.com.pelribex.canyin7.utils.LoadingCup;
import cn.com.pelribex.canyin7.utils.MarqueeText;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.utils.SlideAnimUtils;

import java.io.IOException;

import org.w3c.dom.Element;

public class Mob_Pay_List extends TCSLActivity {

	/**
	 * Created in the constructor and passed to each ServiceClient this screen builds.
	 */
	private Handler handler;

	private MarqueeText titleView;
	private Button backButton;
	private Button retryButton;
	private Button confirmButton;
	private Button cancelButton;

	private LinearLayout layoutNetwork;// 网络模块1
	private LinearLayout layoutLoading;// 网络模块2
	private LinearLayout layoutSelectList;
	private RelativeLayout layoutError;// 网络模块4
	private Animation shakeAnimation;

	private TextView busInfoView;// 提示信息
	private LoadingCup loadingCup;

	private PayWayAdapter adapter;
	private ListView listView;
	/**
	 * Cursor over TCB_PayWay owned by this activity; it backs the adapter and is closed in
	 * onDestroy.
	 */
	private Cursor cursor;
	private DatabaseHelper database;

	private PayWayClickListener selectListener;
	/**
	 * An empty string means nothing is selected; the confirm handler and the adapter compare
	 * against "" rather than null.
	 */
	private String selectedCode;// 当前选择的付款方式

	/**
	 * Set to 1 in initData and otherwise only decremented in onError, so at most one automatic
	 * repeat happens during the activity's life.
	 */
	private int retryCount;// 锁台失败重试次数

	public Mob_Pay_List() {
		handler = new Handler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_pay_list);
		initViews();
		initData();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		titleView.stopScroll();
		loadingCup.reset();
		// The cursor is closed and cleared before the database it was queried from is closed.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		database.close();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returns true for every key event, not only back, so no key reaches default handling and
		// back never closes this screen; the back button is the way out.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 返回键不做处理
		}
		return true;// 消耗按键动作
	}

	/* 控件初始化 */
	private void initViews() {
		layoutNetwork = (LinearLayout) findViewById(R.id.llNetwork);
		layoutLoading = (LinearLayout) findViewById(R.id.llNetworkLoading);
		layoutSelectList = (LinearLayout) findViewById(R.id.llSelectList);
		layoutError = (RelativeLayout) findViewById(R.id.llNetworkError);
		titleView = (MarqueeText) findViewById(R.id.tvTitle);
		listView = (ListView) findViewById(R.id.lvList);
		backButton = (Button) findViewById(R.id.btnServerMain);
		retryButton = (Button) findViewById(R.id.btnAgain);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		cancelButton = (Button) findViewById(R.id.btnCancle);
		busInfoView = (TextView) findViewById(R.id.tvBusInfo);
		loadingCup = (LoadingCup) findViewById(R.id.loadingCup);
	}

	/* 数据初始化 */
	private void initData() {
		titleView.setText(getResources().getString(R.string.PayWayList) + " "
				+ appSession.getTableName());
		retryCount = 1;
		selectedCode = "";
		database = appSession.getDataDb(this);
		// Must follow the database assignment, since initAdapter queries through it.
		initAdapter();
	}

	/* listener 初始化 */
	private void initListeners() {
		selectListener = new PayWayClickListener();
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		// Returns from the network panel to the list and re-enables the back button that confirm
		// disabled; selectedCode is kept.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				backButton.setClickable(true);
				SlideAnimUtils.slideOutRight(layoutNetwork, 150);
				layoutNetwork.setVisibility(View.GONE);
				layoutSelectList.setVisibility(View.VISIBLE);
				SlideAnimUtils.slideInLeft(layoutSelectList, 200);
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Acts only when RepeatCallGuard.isRepeatedCall(700L) returns false; a tap the
				// guard reports as repeated does nothing.
				if (!RepeatCallGuard.isRepeatedCall(700L)) {

					if (selectedCode.equals("")) {
						shakeAnimation = AnimationUtils.loadAnimation(
								Mob_Pay_List.this, R.anim.shake_x);
						listView.startAnimation(shakeAnimation);
					} else {
						// The first send slides the list out and the network panel in; when that
						// panel is already showing (a retry from the error view), only the loading
						// and error views are swapped.
						if (layoutNetwork.getVisibility() == View.GONE) {
							SlideAnimUtils.slideOutLeft(layoutSelectList, 150);
							layoutSelectList.setVisibility(View.GONE);

							layoutError.setVisibility(View.GONE);
							layoutLoading.setVisibility(View.VISIBLE);
							layoutNetwork.setVisibility(View.VISIBLE);
							SlideAnimUtils.slideInRight(layoutNetwork, 200);
						} else {
							layoutLoading.setVisibility(View.VISIBLE);
							layoutError.setVisibility(View.GONE);
						}
						lockTable(appSession.getTableCode(), selectedCode, "0");
						// Back stays disabled while the request is pending; cancel, or an error
						// with retry true, re-enables it.
						backButton.setClickable(false);
					}
				}
			}
		});
		retryButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Reuses the confirm path, so the repeat guard, the empty-selection check and the
				// panel handling also apply to retries.
				confirmButton.performClick();
			}
		});
	}

	/* 初始化带滚动条的title */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Measured here rather than in onCreate because the view width is zero until layout has
		// run.
		fitTitleText(titleView, titleView.getText().toString());
	}

	private void fitTitleText(TextView view, String text) {
		// Text wider than the view scrolls as a marquee; otherwise it is centred.
		if ((int) (view.getPaint().measureText(text)) > view.getWidth()) {
			((MarqueeText) view).startScroll();
		} else {
			view.setGravity(Gravity.CENTER);
		}
	}

	/* 单选按钮监听 */
	private class PayWayClickListener implements View.OnClickListener {
		/**
		 * The click lands on the row's llListItem, whose parent holds the code text and checkbox.
		 * A row already checked clears the selection and hides confirm; any other row becomes the
		 * selection. notifyDataSetChanged rebinds every row so only the row matching selectedCode
		 * is checked: with A checked and B tapped, selectedCode becomes B and the rebind unchecks
		 * A.
		 */
		public void onClick(View v) {
			LinearLayout layout = (LinearLayout) v.getParent();
			TextView code = (TextView) layout.findViewById(R.id.tvCode);
			CheckBox checkBox = (CheckBox) layout
					.findViewById(R.id.radRequest);
			if (checkBox.isChecked()) {
				selectedCode = "";
				confirmButton.setVisibility(View.INVISIBLE);
			} else {
				selectedCode = code.getText().toString();
				confirmButton.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/* 默认加载和select list 适配器 */
	public class PayWayAdapter extends SimpleCursorAdapter {

		private LayoutInflater inflater;

		public PayWayAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			LinearLayout layout = null;
			// Without a recycled view the row layout is inflated here.
			if (view == null) {
				layout = (LinearLayout) inflater.inflate(
						R.layout.list_request_radiobutton, null);
			} else {
				layout = (LinearLayout) view;
			}
			RelativeLayout listItem = (RelativeLayout) layout
					.findViewById(R.id.llListItem);
			TextView codeView = (TextView) layout.findViewById(R.id.tvCode);
			TextView nameView = (TextView) layout.findViewById(R.id.tvName);
			CheckBox checkBox = (CheckBox) layout
					.findViewById(R.id.radRequest);
			// The checkbox ignores taps itself, so touches go to the row listener and its state is
			// always set from selectedCode below.
			checkBox.setClickable(false);
			nameView.setText(cursor.getString(cursor
					.getColumnIndex("cPayWayName")));
			nameView.getPaint().setFakeBoldText(true);
			codeView.setText(cursor
					.getString(cursor.getColumnIndex("_id")));
			// With exactly one pay way it is selected automatically and confirm is shown; that row
			// gets no click listener, so the selection cannot be cleared.
			if (cursor.getCount() == 1) {
				checkBox.setChecked(true);
				selectedCode = cursor.getString(cursor.getColumnIndex("_id"));
				confirmButton.setVisibility(View.VISIBLE);
			} else {
				if (selectedCode.equals(cursor.getString(cursor
						.getColumnIndex("_id")))) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
				listItem.setOnClickListener(selectListener);
			}
		}
	}

	private void initAdapter() {
		String cols[] = { "cPayWayName" };
		int to[] = { R.id.tvName };
		// cPayWayID is aliased to _id because a CursorAdapter needs a column named _id; the same
		// value fills tvCode and becomes selectedCode.
		String querysql = "SELECT cPayWayID as _id,cPayWayName FROM [TCB_PayWay]";
		cursor = database.query(querysql, null);
		adapter = new PayWayAdapter(this, R.layout.list_request_radiobutton,
				cursor, cols, to);
		listView.setAdapter(adapter);
	}

	/**
	 * 锁台请求
	 * 
	 * @param payWayId
	 *            提交的付款方式id
	 */
	public void lockTable(String pointCode, String payWayId, String orderType) {
		// Every caller here passes the current table code as pointCode and "0" as orderType.
		ZzmdRequest baseRequest = new ZzmdRequest(pointCode, payWayId, orderType);
		ServiceClient client = new ServiceClient(baseRequest, appSession,
				handler);
		client.doRequest(this, new ServiceClient.ResponseListener() {

			@Override
			public void onSuccess(Element response) {
				// On success the online payment screen opens and this one finishes, so going back
				// does not return to the list.
				Intent intent = new Intent();
				intent.setClass(Mob_Pay_List.this,
						cn.com.pelribex.canyin7.server.Mob_Pay_Online.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}

			@Override
			public void onError(boolean retry, Element response,
					IOException e) {
				if (!retry) {
					// retryCount starts at 1, so a failure with retry false repeats the
					// request once with the current selectedCode. A second such failure shows
					// LockTableFail.
					if (retryCount > 0) {
						retryCount--;
						lockTable(appSession.getTableCode(), selectedCode, "0");
						backButton.setClickable(false);
					} else {
						// The error view is filled only if it is not already visible.
						if (layoutError.getVisibility() == View.GONE) {
							layoutError.setVisibility(View.VISIBLE);
							busInfoView.setText(R.string.LockTableFail);
							layoutLoading.setVisibility(View.GONE);
						}
					}
				} else {
					// With retry true, the back button is released and the user can retry through
					// the error panel's retry button.
					backButton.setClickable(true);
					if (layoutError.getVisibility() == View.GONE) {
						layoutError.setVisibility(View.VISIBLE);
						busInfoView.setText(R.string.ReTryConnect);
						layoutLoading.setVisibility(View.GONE);
					}
				}
			}
		});
	}
}
