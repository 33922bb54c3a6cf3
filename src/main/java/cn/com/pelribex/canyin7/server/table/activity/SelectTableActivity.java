/*
 * Hosts the table picker and turns a tap on a table into an activity result for the caller. The
 * Intent extra read in initData picks the mode, and onTableSelected uses it to decide which tables
 * may be picked and what to return. getSelectedTitle uses the same mode to choose the screen's
 * title. The fragment is added before initData runs, and reaches this activity through
 * SelectTableHost: the session, the selection callback and the title come from here. When a pick
 * is allowed, the result is set, the activity finishes, and a slide animation is applied.
 */
package cn.com.pelribex.canyin7.server.table.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.server.table.controller.TableSelectCallback;
import cn.com.pelribex.canyin7.server.table.fragment.SelectTableFragment;
import cn.com.pelribex.canyin7.server.table.fragment.SelectTableHost;
import cn.com.pelribex.canyin7.server.table.model.TableItem;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.LogUtil;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;

/**
 * Title: 餐台选择对象
 * <p/>
 * Description: 1.选择餐台进行开台 2.桌台转换、转账操作
 */
public class SelectTableActivity extends TCSLActivity implements SelectTableHost {

	private SelectTableFragment tableFragment;
	private ConfirmDialog orderHelper;
	private SingleButtonDialog checkoutHelper;
	private ConfirmDialog2 transferHelper;
	private String tableType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the fragment before reading the mode; commit() only schedules the transaction, so
		// tableType is set before the fragment can ask for the title.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_table);
		setupFragment();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads table states on each return to this screen, but only once the fragment is
		// attached and shown.
		if (tableFragment!=null&&tableFragment.isVisible())
		tableFragment.refreshTableState();
	}

	@Override
	protected void onDestroy() {
		// Stops the fragment's table controller before the activity is torn down.
		if (tableFragment != null) {
			tableFragment.stopTableController();
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void setupFragment() {
		addFragment();
	}

	private void addFragment() {
		// replace() with a tag swaps out any fragment already in the container, so only one picker
		// is shown.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		tableFragment = new SelectTableFragment();
		ft.replace(R.id.group_fragment_container, tableFragment, "SelectTableFragment");
		ft.commit();
	}

	private Handler handler = new Handler();

	/**
	 * 数据初始化
	 */
	private void initData() {
		orderHelper = new ConfirmDialog(this);
		checkoutHelper = new SingleButtonDialog(this);
		transferHelper = new ConfirmDialog2(this);
		// 获取小类型。。。
		Intent intent = getIntent();
		// Type picks the mode: "Choose", "Cha" or "Tra". The same value drives onTableSelected and
		// getSelectedTitle, and any other value makes both of them do nothing special.
		tableType = intent.getStringExtra("Type");
		if (tableType.equals("Choose")) {

		} else if (tableType.equals("Cha")) {

		} else if (tableType.equals("Tra")) {

		}
	}

	/**
	 * 点击监听
	 */
	TableSelectCallback selectListener = new TableSelectCallback() {

		@Override
		public void onTableUpSucceeded(String message) {

		}

		@Override
		public void onTableUpFailed(String message) {

		}

		@Override
		public void onTableSelected(View view, int position, TableItem item) {
			// State is the table's status flag; each mode below accepts or rejects the tap by this
			// value alone.
			int state = item.getState();
			LogUtil.log(position + ":" + tableType + ":" + state);
			if (tableType.equals("Choose")) {
				// 状态为5的餐台不能选择
				if (state != 5) {
					// In this mode the pick is also saved into the session before returning,
					// unlike the other two modes.
					String tableCode = item.getCode();
					String tableName = item.getName();
					// 保存餐台信息
					appSession.setTableCode(tableCode);
					// For code "A01" and name "Hall" this stores "<A01-Hall>" as the name and
					// "A01-Hall" as the names value.
					appSession.setTableName("<" + tableCode + "-" + tableName + ">");
					appSession.setTableNames(tableCode + "-" + tableName);
					Intent data = new Intent();
					data.putExtra("TableCode", tableCode);
					data.putExtra("TableName", tableName);
					// The caller receives both TableCode and TableName with RESULT_OK.
					setResult(RESULT_OK, data);
					finish();
					// Called right after finish() so the closing transition uses the slide
					// animation.
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			} else if (tableType.equals("Cha")) {
				// 状态为3或4的餐台不能转换
				if (state == 3 || state == 4)
					return;
				else {
					// Only TableCode is returned in this mode; the session is not changed.
					Intent data = new Intent();
					data.putExtra("TableCode", item.getCode());
					setResult(RESULT_OK, data);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			} else if (tableType.equals("Tra")) {
				// 状态为1或4的餐台不能转账
				if (state == 1 || state == 4) {
					return;
				} else {
					// As in the Cha mode, only the code is returned; rejected states return
					// without any message to the user.
					Intent data = new Intent();
					data.putExtra("TableCode", item.getCode());
					setResult(RESULT_OK, data);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
	};

	/**
	 * 关闭
	 */
	@Override
	public void onSelectTitleClick() {
		// Closes without setResult, so the caller gets RESULT_CANCELED and no table.
		finish();
	}

	@Override
	public String getSelectedTitle() {
		// The return label stays as the title for Choose and for any unknown type.
		String title = getResources().getString(R.string.default_btn_return);
		if (tableType.equals("Choose")) {

		} else if (tableType.equals("Cha")) {
			title = getResources().getString(R.string.ChangeTable);
		} else if (tableType.equals("Tra")) {
			title = getResources().getString(R.string.TransAccounts);
		}
		return title;
	}

	@Override
	public AppSession getSettings() {
		// Hands the inherited session to the fragment.
		return appSession;
	}

	@Override
	public TableSelectCallback getTableCache() {
		// Returns the selection listener above, so table taps and sync results from the grid reach
		// this activity.
		return selectListener;
	}

}
